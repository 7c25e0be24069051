/*
 * Draws list and table cells as a label whose text and icon depend on the value's type. Users show
 * a scaled photo, access rights an icon chosen by pack name, and code types, contexts, groups,
 * check boxes and other objects each have their own branch. Both entry points set selection colors
 * and opacity, then share renderItem, which configures and returns this same label. Nine icons are
 * loaded once into static fields when the class initializes. The single shared instance is reused
 * for every cell, so each call has to set text and icon again.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public final class ItemCellRenderer extends DefaultListCellRenderer
        implements TableCellRenderer
{

    /**
     * Icons shared by all cells and loaded once in the static block: six are chosen by Access pack
     * name, defaultIcon is the fallback, and the last two are chosen by Group type.
     */
    private static Image      proIcon;
    private static Image      sportIcon;
    private static Image      immeubleIcon;
    private static Image      conferenceIcon;
    private static Image      tourismeIcon;
    private static Image      livraisonIcon;
    private static Image      defaultIcon;
    private static Image      groupIcon;
    private static Image      userGroupIcon;

    /**
     * The shared renderer is created first in the static block because the MediaTracker below
     * needs a component to observe the loading.
     */
    public static ItemCellRenderer instance;

    static
    {
        instance    = new ItemCellRenderer();
        // Paths are resolved from the classpath root, and getResource returns null when a file is
        // absent.
        URL proUrl             = ItemCellRenderer.class.getResource
                ( "/Icones/boiticonp.gif");
        URL sportUrl           = ItemCellRenderer.class.getResource
                ( "/Icones/boiticons.gif");
        URL immeubleUrl        = ItemCellRenderer.class.getResource
                ( "/Icones/boiticoni.gif");
        URL conferenceUrl      = ItemCellRenderer.class.getResource
                ( "/Icones/boiticonc.gif");
        URL tourismeUrl        = ItemCellRenderer.class.getResource
                ( "/Icones/boiticont.gif");
        URL livraisonUrl       = ItemCellRenderer.class.getResource
                ( "/Icones/boiticonl.gif");
        URL defaultUrl         = ItemCellRenderer.class.getResource
                ( "/Icones/boiticon.gif");
        URL groupUrl           = ItemCellRenderer.class.getResource
                ( "/Icones/grp_boiticon.gif");
        URL userGroupUrl       = ItemCellRenderer.class.getResource
                ( "/Icones/grp_usericon.gif");
        // Toolkit.getImage may load lazily, so an image is not necessarily ready until the tracker
        // below waits on it.
        proIcon        = Toolkit.getDefaultToolkit().getImage ( proUrl );
        sportIcon      = Toolkit.getDefaultToolkit().getImage ( sportUrl );
        immeubleIcon   = Toolkit.getDefaultToolkit().getImage ( immeubleUrl );
        conferenceIcon = Toolkit.getDefaultToolkit().getImage (
                conferenceUrl );
        tourismeIcon   = Toolkit.getDefaultToolkit().getImage ( tourismeUrl );
        livraisonIcon  = Toolkit.getDefaultToolkit().getImage ( livraisonUrl );
        defaultIcon    = Toolkit.getDefaultToolkit().getImage ( defaultUrl );
        groupIcon      = Toolkit.getDefaultToolkit().getImage ( groupUrl );
        userGroupIcon  = Toolkit.getDefaultToolkit().getImage ( userGroupUrl );

        try
        {
            MediaTracker tracker;
            // waitForAll blocks class initialization until all nine images finish loading or fail.
            // An interruption is swallowed by the empty catch, and the images keep whatever state
            // they reached.
            tracker = new MediaTracker ( instance );
            tracker.addImage  ( proIcon, 0 );
            tracker.addImage  ( sportIcon, 1 );
            tracker.addImage  ( immeubleIcon, 2 );
            tracker.addImage  ( conferenceIcon, 3 );
            tracker.addImage  ( tourismeIcon, 4 );
            tracker.addImage  ( livraisonIcon, 5 );
            tracker.addImage  ( defaultIcon, 6 );
            tracker.addImage  ( groupIcon, 7 );
            tracker.addImage  ( userGroupIcon, 8 );
            tracker.waitForAll ();
        }
        catch ( Exception e )
        {
        }
    }

    /**
     * Constructeur.
     * Construit le <code>CellRenderer</code>.
     */

    public ItemCellRenderer()
    {
        super();
        // The white background only shows when a selected cell makes the label opaque, and both
        // render paths replace it with their own colors.
        setOpaque               ( false );
        setBackground           ( Color.white );
        setHorizontalAlignment  ( SwingConstants.LEFT );
        setVerticalAlignment    ( SwingConstants.CENTER );
    }

    /**
     * Rend les cellules d'une <code>JTable</code>
     *
     * @param table <code>JTable</code> appelant
     * @param value <code>Object  </code> cellule à animer
     * @param isSelected <code>boolean</code> animation si cellule sélectionnée
     * @param hasFocus <code>boolean  </code> non utilisé
     * @param row <code>int</code> non utilisé
     * @param column <code>int</code> non utilisé
     * @return <code>Component</code> le composant de rendu
     */

    @Override
    public final Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int     row,
            int     column)
    {
        // The label is opaque only when selected, so the selection background gets painted;
        // unselected cells leave the table's own painting visible.
        setOpaque   ( isSelected );
        if ( isSelected )
        {
            setBackground   ( table.getSelectionBackground() );
            setForeground   ( table.getSelectionForeground() );
        }
        else
        {
            setBackground   ( table.getBackground() );
            setForeground   ( table.getForeground() );
        }
        return ( renderItem ( value ) );
    }

    /**
     * Rend les contenus des cellules d'une <code>JList</code>
     *
     * @param list <code>JList</code> définissant le contenu des cellules
     * @param value <code>Object</code> représentant le conteneu d'une cellule
     * @param indx <code>int</code> non utilisé
     * @param isSelected <code>boolean</code> animation si cellule sélectionnée
     * @param cellHasFocus <code>boolean</code> non utilisé
     * @return <code>Component</code> le composant de rendu
     */

    @Override
    public final Component getListCellRendererComponent
    (
            final JList list,
            final Object value,
            final int indx,
            final boolean isSelected,
            final boolean cellHasFocus
    )
    {
        // Same coloring as for tables, taken from the list instead.
        setOpaque   ( isSelected );
        if ( isSelected )
        {
            setBackground   ( list.getSelectionBackground() );
            setForeground   ( list.getSelectionForeground() );
        }
        else
        {
            setBackground   ( list.getBackground() );
            setForeground   ( list.getForeground() );
        }
        return ( renderItem ( value ) );
    }

    /**
     * Selectionne le mode d'affichage des items suivants leur nature
     *
     * @param value l'Object gérant le conteneu des cellules
     * @return le composant correspondant à value
     */

    private Component renderItem ( final Object value )
    {
        Image img ;

        // Rendu d'item de type User
        if ( value instanceof User )
        {
            User user = (User) value;
            // Any exception here, for example a user with no photo, falls back to plain toString
            // text and no icon.
            try
            {
                // Managers get underlined text and inactive users gray text; the leading HTML tag
                // makes the label render the string as markup.
                setText          (
                                  ( new StringBuilder ( "<HTML>" ))
                                  .append(( (User) value).isManager() ? "<U>" : "" )
                                  .append(( (User) value).active
                                          ? "<FONT COLOR=BLACK>"
                                          : "<FONT COLOR=GRAY>" )
                                  .append ( user.toString() )
                                  .toString()
                );
                // The photo is scaled to 30 by 45 pixels with SCALE_FAST on every render.
                img = user.photo.getImage();
                setIcon          ( new ImageIcon(
                        img.getScaledInstance ( 30, 45, Image.SCALE_FAST )));
            }
            catch (Exception e)
            {
                setText ( ((User) value).toString() );
                setIcon ( null );
            }
        }
        // Rendu pour les droits d'accès
        else if ( value instanceof Access )
        {
            Access ar = (Access) value;
            setText ( ar.boxName );
            // Pack names are compared exactly, so any difference in case or accents falls through
            // to defaultIcon.
            if ( ((Access) value).pack.name.equals("Pro"))
            {
                img = proIcon;
            }
            else if ( ((Access) value).pack.name.equals("Sport"))
            {
                img = sportIcon;
            }
            else if ( ((Access) value).pack.name.equals("Immeuble"))
            {
                img = immeubleIcon;
            }
            else if ( ((Access) value).pack.name.equals("Conférence"))
            {
                img = conferenceIcon;
            }
            else if ( ((Access) value).pack.name.equals("Tourisme"))
            {
                img = tourismeIcon;
            }
            else if ( ((Access) value).pack.name.equals("Livraison"))
            {
                img = livraisonIcon;
            }
            else
            {
                img = defaultIcon;
            }
            setIcon ( new ImageIcon ( img ) );
        }
        // Rendu pour les codetype
        else if ( value instanceof CodeType )
        {
            setText ( ((CodeType) value).label );
            setIcon ( null );
        }
        else if ( value instanceof ContextHolder)
        {
            ContextHolder ch = (ContextHolder) value;
            setText ( ch.context.getLabel() );
            setIcon ( null );
        }
        // Rendu pour les groupes (de GateBox ou de User)
        else if ( value instanceof Group )
        {
            Group g = (Group) value;
            setText
                    (
                            (new StringBuilder("<HTML><I><FONT COLOR=#0000FF>"))
                                    .append( g.name )
                                    .append("</I>")
                                    .toString()
                    );
            // The icon is chosen by comparing typeName with the fully qualified class names of
            // GateBox and User.
            if ( g.typeName.equals ( GateBox.class.getName() ) )
            {
                setIcon ( new ImageIcon (groupIcon ) );
            }
            else if ( g.typeName.equals ( User.class.getName()) )
            {
                setIcon ( new ImageIcon(userGroupIcon));
            }
        }
        // rendu pour les checkbox
        else if ( value instanceof JCheckBox )
        {
            // The check box itself is returned as the renderer, so none of this label's settings
            // apply and the alignment step below is skipped.
            return ( (JCheckBox) value );
        }
        // Rendu pour les autres objets
        else if ( value != null )
        {
            // A toString failure is only logged, and the label is returned as it stood.
            try
            {
                setText ( value.toString() );
                setIcon ( null );
            }
            catch ( Exception e )
            {
                AppLogger.instance.severe ( "Erreur de rendu des ComboBox" );
            }
        }
        else
        {
            // A null value clears both text and icon, so the cell is drawn empty.
            setText ( null );
            setIcon ( null );
            repaint ();
        }
        // Text without an icon is centered and text with an icon is left aligned; for example, an
        // Access entry is left aligned and a CodeType is centered.
        if ( getIcon() == null )
        {
            setHorizontalAlignment ( SwingConstants.CENTER );
        }
        else
        {
            setHorizontalAlignment ( SwingConstants.LEFT );
        }
        return this;
    }
}
