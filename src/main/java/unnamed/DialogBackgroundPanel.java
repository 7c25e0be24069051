package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Tiles a background image and draws a 10-pixel gray border that fades inward. Ring i is inset by
 * i pixels: on a 200-pixel-wide panel, ring 0 is 199 wide and ring 9 is 181.
 */
final class DialogBackgroundPanel extends JPanel
{ /**
   * Opacité de la bordure de la fenêtre.
  **/ private static final AlphaComposite[] fadeComposites = new AlphaComposite[10];
   /**
	* Image de fond.
   **/ private static Image backgroundImage = null;
   /**
	* Instanciation des AlphaComposites et récupération de l'image de fond.
   **/ static
	   { // récupération du fond
		 // The image is loaded once per class. A MediaTracker needs a component, hence the
		 // throwaway JFrame, and waitForAll blocks class initialisation until loading ends. Border
		 // alpha falls from 1.0 for ring 0 to 0.1 for ring 9 in steps of 0.1.
		 URL imageURL = Thread.currentThread().getContextClassLoader().getResource("Fond/fond_dialog.gif")
	   ; if (imageURL != null) backgroundImage = Toolkit.getDefaultToolkit().getImage(imageURL)
	   ; MediaTracker mt = null
	   ; try
         	{ JFrame tmp = new JFrame()
         	; mt = new MediaTracker(tmp)
         	; mt.addImage(backgroundImage, 1)
         	; mt.waitForAll();
         	}
        	catch (Exception e)
        	 { AppLogger.instance.warning("Impossible de récupérer l'image de fond !");
        	}

		 // pour un bel effet de bord
		 ; for (int i = 0; i < 10; i++)
	      	fadeComposites[i] = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - (float)i / 10.0f);
	   }

	 // Instance ////////////////////////////////////////////////////////////////////
 // Constructors ////////////////////////////////////////////////////////////////
 public DialogBackgroundPanel()
    { super(new GridBagLayout(), true)
	;setDoubleBuffered(true);
    }

 // Misc. functions /////////////////////////////////////////////////////////////
 @Override
 public final void paintComponent(Graphics gr)
    { super.paintComponent(gr)
    ; Graphics2D g = (Graphics2D)gr
    ; Composite oldcomp = g.getComposite()

    // on colle l'image autant de fois que nécessaire
	; if (backgroundImage != null)
	   { int pw = backgroundImage.getWidth(this)
     	; int ph = backgroundImage.getHeight(this)
     	; for (int i = 0; i < getWidth(); i += pw) for (int j = 0; j < getHeight(); j += ph)
        	 gr.drawImage(backgroundImage, i, j, this);
       }

    // dessin de la marge avec un effet alpha
 	; g.setColor(Color.GRAY)
 	; for (int i = 0; i < 10; i++)
    	 { g.setComposite(fadeComposites[i])
    	 ; g.drawRect(    i
                	  ,    i
                	  ,    this.getWidth()  - 1 - (i<<1)
                	  ,    this.getHeight() - 1 - (i<<1)
                 );
    	 }
    // The caller's composite is restored so later painting on the same Graphics is not drawn at
    // 10% opacity.
    ; g.setComposite(oldcomp);
    }
}
