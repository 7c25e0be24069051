/*
 * Splits text on the whole delimiter string, not on any one of its characters as StringTokenizer
 * does, and keeps empty tokens. The position field marks where the next token starts; nextToken
 * advances it and countTokens puts it back.
 */
package unnamed;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

final class SplitTokenizer extends StringTokenizer
{
    private String text;
    private String delimiter;
    private int position = 0;

    public SplitTokenizer(String text, String delimiter)
    {
        super(text, delimiter);
        this.text      = new String(text);
        this.delimiter = new String(delimiter);
    }

    /**
     * Counts by reading tokens until nextToken throws, then restores position, so counting
     * consumes nothing.
     */
    public final int countTokens()
    {
        int count  = 0,
            offset = this.position;

        try
        {
            while (true)
            {
                this.nextToken();
                count++;
            }
        }
        catch (NoSuchElementException e)
        {
            this.position = offset;
        }
        return count;
    }

    public final boolean hasMoreElements()
    {
        return this.hasMoreTokens();
    }

    public final boolean hasMoreTokens()
    {
        if (this.countTokens() > 0)
            return true;
        return false;
    }

    public final Object nextElement()
    {
        return this.nextToken();
    }

    public final String nextToken()
    {
        // For "a,,b" with ",", the tokens are "a", "" and "b"; after "b" position is 5, past
        // length 4, so the next call throws.
        if (this.position > this.text.length())
            throw new NoSuchElementException();

        int nextPos = 0;

        // Récupérer la prochaine position du délimiteur
        if ((nextPos = this.text.indexOf(this.delimiter, this.position)) < 0)
            nextPos = this.text.length();

        String token = new String(this.text.substring(this.position, nextPos));
        this.position = nextPos + this.delimiter.length();

        return token;
    }

    public final String nextToken(String delimiter)
    {
        // The new delimiter stays in effect for later calls.
        this.delimiter = delimiter;
        return this.nextToken();
    }
}
