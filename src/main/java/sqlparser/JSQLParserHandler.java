/*
 * Receives the commands of a jsql script from SQLParser as each one is read.
 */
package sqlparser;

public interface JSQLParserHandler
{
    /**
     * connect to DBNAME USER [PASSWORD]: {"connect", "to", DBNAME, USER, PASSWORD}, the password
     * null when it is not given.
     */
    void SQLConnect(String[] node);

    /**
     * disconnect, exit or quit: that word.
     */
    void SQLDisconnect(String node);

    /**
     * Any other command: its text, trimmed, without the ';'.
     */
    void SQLStatement(String node);
}
