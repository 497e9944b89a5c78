/*
 * A named list of drone (or other expendable) loadouts. Each line of a library file is
 * "name=container,speed,package,...", the part after '=' being an ExpendableTypeDef line; empty
 * lines and lines starting with '#' are skipped. load reads a plain file or a resource, and save
 * writes the same form back to a plain file.
 */
package gub.plugins.game.sfb.expendable;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;

public class DroneDefLibrary {
    Vector definitions = new Vector();

    public DroneDefLibrary() {
    }

    /**
     * Replaces the definitions with those read from file. A missing file throws
     * FileNotFoundException and leaves the library as it was.
     */
    public void load(String file, boolean asResource) throws FileNotFoundException, IOException {
        BufferedReader reader = new BufferedReader(ReaderUtil.getReader(file, asResource));
        Vector defs = new Vector();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#') continue;
                int eq = line.indexOf('=');
                // A line without '=' is not a definition.
                if (eq < 0) continue;
                ExpendableTypeDef def = new ExpendableTypeDef();
                def.processLine(line.substring(eq + 1));
                defs.addElement(new DroneDefinition(line.substring(0, eq).trim(), def));
            }
        } finally {
            reader.close();
        }
        definitions = defs;
    }

    public void save(String file) throws IOException {
        PrintWriter out = new PrintWriter(new FileWriter(file));
        try {
            for (int i = 0; i < definitions.size(); i++) {
                DroneDefinition d = (DroneDefinition) definitions.elementAt(i);
                out.println(d.getName() + "=" + d.getExpendableTypeDef().createLine());
            }
        } finally {
            out.close();
        }
    }

    public void addDefinition(String name, ExpendableTypeDef def) {
        definitions.addElement(new DroneDefinition(name, def));
    }

    public DroneDefinition getDefinition(int i) {
        return (DroneDefinition) definitions.elementAt(i);
    }

    public int getNumOfDefinitions() {
        return definitions.size();
    }

    public void removeDefinitionAt(int i) {
        definitions.removeElementAt(i);
    }

    /**
     * The type definitions of the library, in order; null when it holds none.
     */
    public Vector getPossibleTypeDefs() {
        if (definitions.size() == 0) return null;
        Vector v = new Vector();
        for (int i = 0; i < definitions.size(); i++) {
            v.addElement(((DroneDefinition) definitions.elementAt(i)).getExpendableTypeDef());
        }
        return v;
    }

    public static class DroneDefinition {
        String name;
        ExpendableTypeDef def;

        public DroneDefinition(String name, ExpendableTypeDef def) {
            this.name = name;
            this.def = def;
        }

        public String getName() {
            return name;
        }

        public ExpendableTypeDef getExpendableTypeDef() {
            return def;
        }

        public void setExpendableTypeDef(ExpendableTypeDef def) {
            this.def = def;
        }

        public String toString() {
            return name;
        }
    }
}
