/*
 * One server the client can log in to, as read from gub.ini "serverN=type,name,address": the type
 * ("irc", "http" or "pbem") picks the Server class, the name is shown in the login dialog, and the
 * connection string is host:port for IRC or a URL for HTTP and PBEM.
 */
package gub.net;

public class ServerConfiguration {
    private String type;
    private String name;
    private String connectionString;

    public ServerConfiguration(String type, String name, String connectionString) {
        this.type = type;
        this.name = name;
        this.connectionString = connectionString;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getConnectionString() {
        return connectionString;
    }
}
