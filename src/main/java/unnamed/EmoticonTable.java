/*
 * Builds a lazily created shared table of 25 text emoticons for the inherited auto-complete model,
 * filling its arrays once. getInstance creates the table only after MsnService reports its
 * instance exists, and returns null before that. initTable sets the font id, the entry count, a
 * primary and an optional alternate character sequence, and a case flag for each entry, all
 * indexed alike.
 */
package unnamed;

public final class EmoticonTable extends AutoCompleteModel
{
    /**
     * Guards initTable so the arrays are filled at most once per object.
     */
    private boolean initialized = false;


    private static EmoticonTable instance;

    private void initTable()
    {
        if(!initialized)
        {
            // size sets every array length and must stay one above the highest index filled below,
            // 24; adding an entry means raising it.
            fontId = Bootstrap.getRenderer().getFontId(80, 10005);
            size = 25;
            primaryChars = new char[size][];
            secondaryChars = new char[size][];
            caseSensitiveFlags = new boolean[size];
            // Index i of primaryChars, secondaryChars and caseSensitiveFlags together describe one
            // emoticon, so an entry must set all three at the same index.
            primaryChars[0] = new char[] {':', ')'};
            secondaryChars[0] = new char[] {':', '-', ')'};
            caseSensitiveFlags[0] = true;
            primaryChars[1] = new char[] {':', 'D'};
            secondaryChars[1] = new char[] {':', '-', 'D'};
            caseSensitiveFlags[1] = false;
            primaryChars[2] = new char[] {';', ')'};
            secondaryChars[2] = new char[] {';', '-', ')'};
            caseSensitiveFlags[2] = true;
            primaryChars[3] = new char[] {':', '-', 'O'};
            secondaryChars[3] = new char[] {':', 'o'};
            caseSensitiveFlags[3] = false;
            primaryChars[4] = new char[] {':', 'p'};
            secondaryChars[4] = new char[] {':', '-', 'P'};
            caseSensitiveFlags[4] = false;
            // Entries 5, 10 and 12 to 24 set no alternate form, so their secondaryChars slots stay
            // null and readers of the table must allow for that.
            primaryChars[5] = new char[] {'(', 'H', ')'};
            caseSensitiveFlags[5] = true;
            primaryChars[6] = new char[] {':', '@'};
            secondaryChars[6] = new char[] {':', '-', '@'};
            caseSensitiveFlags[6] = true;
            primaryChars[7] = new char[] {':', 's'};
            secondaryChars[7] = new char[] {':', '-', 'S'};
            caseSensitiveFlags[7] = false;
            primaryChars[8] = new char[] {':', '$'};
            secondaryChars[8] = new char[] {':', '-', '$'};
            caseSensitiveFlags[8] = true;
            primaryChars[9] = new char[] {':', '('};
            secondaryChars[9] = new char[] {':', '-', '('};
            caseSensitiveFlags[9] = true;
            primaryChars[10] = new char[] {':', '\'', '('};
            caseSensitiveFlags[10] = true;
            primaryChars[11] = new char[] {':', '|'};
            secondaryChars[11] = new char[] {':', '-', '|'};
            caseSensitiveFlags[11] = true;
            primaryChars[12] = new char[] {'(', 'A', ')'};
            caseSensitiveFlags[12] = false;
            primaryChars[13] = new char[] {'8', 'o', '|'};
            caseSensitiveFlags[13] = true;
            primaryChars[14] = new char[] {'8', '-', '|'};
            caseSensitiveFlags[14] = true;
            primaryChars[15] = new char[] {'+', 'o', '('};
            caseSensitiveFlags[15] = true;
            primaryChars[16] = new char[] {'<', ':', 'o', ')'};
            caseSensitiveFlags[16] = true;
            primaryChars[17] = new char[] {'|', '-', ')'};
            caseSensitiveFlags[17] = true;
            primaryChars[18] = new char[] {'*', '-', ')'};
            caseSensitiveFlags[18] = true;
            primaryChars[19] = new char[] {':', '-', '#'};
            caseSensitiveFlags[19] = true;
            primaryChars[20] = new char[] {':', '-', '*'};
            caseSensitiveFlags[20] = true;
            primaryChars[21] = new char[] {'^', 'o', ')'};
            caseSensitiveFlags[21] = true;
            primaryChars[22] = new char[] {'8', '-', ')'};
            caseSensitiveFlags[22] = true;
            primaryChars[23] = new char[] {'(', 'L', ')'};
            caseSensitiveFlags[23] = false;
            primaryChars[24] = new char[] {'(', 'U', ')'};
            caseSensitiveFlags[24] = false;
            initialized = true;
        }
    }

    public static final synchronized EmoticonTable getInstance()
    {
        // Synchronized so only one table is built; until the service instance exists this returns
        // null, and each later call tries the creation again.
        if (instance == null && MsnService.isInstanceCreated())
        {
            instance = new EmoticonTable();
            instance.initTable();
        }
        return instance;
    }

    public final boolean isCaseSensitive()
    {
        // Always true, whatever the per-entry flags set in initTable.
        return true;
    }
}
