/*
 * A static parser of jsql scripts. Each command ends with ';' outside single quotes and is handed
 * to the handler as soon as it is read, so the commands before a syntax error have run when
 * ExpressionList() throws.
 */
package sqlparser;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;

public class SQLParser
{
    private static Reader input = null;
    private static JSQLParserHandler handler = null;

    public SQLParser(Reader stream)
    {
        ReInit(stream);
    }

    public static void ReInit(Reader stream)
    {
        input = stream;
    }

    public static void setHandle(JSQLParserHandler handle)
    {
        handler = handle;
    }

    /**
     * Reads the whole script and runs each command.
     */
    public static void ExpressionList() throws IOException, ParseException
    {
        StringBuilder command = new StringBuilder();
        boolean quoted = false;
        int offset = 0;

        for (int c; (c = input.read()) != -1; offset++)
        {
            if (c == '\'')
                quoted = !quoted;
            if (c == ';' && !quoted)
            {
                Command(command.toString().trim(), offset);
                command.setLength(0);
            }
            else
                command.append((char) c);
        }
        if (command.toString().trim().length() > 0)
            throw new ParseException("';' expected at the end of the script", offset);
    }

    private static void Command(String text, int offset) throws ParseException
    {
        String[] words = text.split("\\s+");

        if (words[0].equalsIgnoreCase("connect"))
        {
            if (words.length < 4 || words.length > 5 || !words[1].equalsIgnoreCase("to"))
                throw new ParseException("connect to DBNAME USER [PASSWORD]; expected", offset);
            handler.SQLConnect(new String[] {words[0], words[1], words[2], words[3],
                    (words.length == 5) ? words[4] : null});
        }
        else if (words.length == 1 && (words[0].equalsIgnoreCase("disconnect")
                || words[0].equalsIgnoreCase("exit") || words[0].equalsIgnoreCase("quit")))
            handler.SQLDisconnect(words[0]);
        else
            handler.SQLStatement(text);
    }
}
