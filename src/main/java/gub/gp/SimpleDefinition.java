/*
 * Holds a definition as a table of string properties read from "key=value" lines, taken from a
 * file, a resource or a byte array. Each load replaces the table, then calls the loadDefaults
 * hook, then reads the lines, so values read from the source overwrite the defaults. Keys returned
 * by getExcludedProperties are skipped while reading. transferPropsToAttrs copies the table into
 * GamePieceAttributes through a Convertor that can map one key onto several attributes and convert
 * values. The constructors print load failures instead of throwing them.
 */
package gub.gp;

import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StringSplitter;

public class SimpleDefinition implements Serializable {
	static final long serialVersionUID = 2553697545662259849L;
    String baseDir;
    String filename;
    Hashtable properties = new Hashtable();

    /**
     * A failed load is printed and the object is still built; filename and baseDir stay null
     * because loadDefinition sets them only after a successful read.
     */
    public SimpleDefinition(String filename, String baseDir, boolean isResource) {
        try {
            loadDefinition(filename, baseDir, isResource);
        } catch (LoadFailedException e) {
        	e.printStackTrace();
        }
    }

    public SimpleDefinition(byte[] data) {
        try {
            loadDefinition(data);
        } catch (LoadFailedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only loadDefaults, which does nothing here, so the table starts empty unless
     * loadDefaults is overridden.
     */
    public SimpleDefinition() {
        try {
            loadDefaults();
        } catch (LoadFailedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return the list of property keys that are skipped when reading
     * the definition.
     *
     * @return a list of property keys
     */
    public Vector getExcludedProperties() {
        // Returning null means no key is excluded; readProperties calls this on the instance, so
        // an override takes effect when reading.
        return null;
    }

    public void loadDefaults() throws LoadFailedException {}

    /**
     * Loading from bytes leaves filename and baseDir as they were.
     */
    public void loadDefinition(byte[] data) throws LoadFailedException {
        properties = new Hashtable();
        loadDefaults();
        readProperties(data);
    }

    public void loadDefinition(String filename, String baseDir, boolean isResource) throws LoadFailedException {
        // reset the hashtable
        properties = new Hashtable();
        loadDefaults();
        readProperties(filename, baseDir, isResource);
        this.filename = filename;
        this.baseDir = baseDir;
    }

    public String getFilename()             { return filename; }
    public void   setFilename(String s)     { filename = s; }
    public String getBaseDir()              { return baseDir; }

    /**
     * A null value removes the key instead of storing it, so every stored value is non-null.
     */
    public void setProperty(String key, String str) {
        if (str == null) {
            properties.remove(key);
        } else {
            properties.put(key, str);
        }
    }
    public String getProperty(String key)   { return (String)properties.get(key); }
    /**
     * The default is returned only when the key is absent; a key that is present never maps to
     * null.
     */
    public String getProperty(String key, String defl) {
        if (properties.containsKey(key)) {
            return (String)properties.get(key);
        } else {
            return defl;
        }
    }
    public Hashtable getProperties()        { return properties; }

    /**
     * The default mapping copies each property under its own name with its value unchanged. An
     * override can return a list of attribute names from getAttrMap, and the value is then set
     * under each of those names after passing through convertToAttr.
     */
    public static class Convertor {
        public ArrayList getAttrMap(String key) { return null; }
        public Object convertToAttr(String key, Object val) { return val; }
    }

    protected static Convertor defaultConvertor = new Convertor();

    // This method will transfer the properties into the associated GPAs.
    // Some of the properties will be converted into other attributes
    public void transferPropsToAttrs(GamePieceAttributes gpa, Vector excluded) {
        transferPropsToAttrs(gpa, excluded, defaultConvertor);
    }
    public void transferPropsToAttrs(GamePieceAttributes gpa, Vector excluded, Convertor convert) {
        Enumeration enu = properties.keys();
        while (enu.hasMoreElements()) {
            String key = (String)enu.nextElement();
            // This excluded list comes from the caller and is separate from the keys skipped at
            // read time by getExcludedProperties.
            if (excluded != null && excluded.contains(key)) continue;
            Object val = properties.get(key);
            try {
                ArrayList al = convert.getAttrMap(key);
                if (al == null) {
                     gpa.setAttribute(key, convert.convertToAttr(key, val));
                } else {
                    for (int i=0; i<al.size(); i++) {
                        String ss = (String)al.get(i);
                        gpa.setAttribute(ss, convert.convertToAttr(ss, val));
                    }
                }
            } catch (Throwable e) {
                // Any failure while mapping or converting falls back to setting the raw value
                // under the original key, even if some mapped attributes were already set.
                e.printStackTrace();
                gpa.setAttribute(key, val);
            }
        }
    }

    // load the properties
    public void readProperties(byte[] data) throws LoadFailedException {
        // InputStreamReader is given no charset here, so the bytes are decoded with the platform
        // default encoding.
        readProperties(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data))));
    }

    public void readProperties(String filename, String baseDir, boolean isResource) throws LoadFailedException {
        // read the property files
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(ReaderUtil.getReader(Util.getFullPath(baseDir, filename, isResource), isResource));
        } catch (FileNotFoundException e) {
            // Only a missing file or resource is turned into LoadFailedException; the message
            // carries the full path that was tried.
            throw new LoadFailedException(Util.getFullPath(baseDir, filename, isResource), e);
        }
        readProperties(reader);
    }

    private void readProperties(BufferedReader reader) throws LoadFailedException {
        try {
            // get excluded properties, if any
            Vector v = this.getExcludedProperties();
            // read properties
            String s;
            while ((s = reader.readLine()) != null) {
                // Skips lines with no "=" and lines that start with "=", since indexOf returns -1
                // or 0 for them.
                if (s == null || s.indexOf("=") <= 0) continue;
                // Only the first two pieces of the split are used, and a line that yields fewer
                // than two is dropped. A key that appears again later overwrites the earlier
                // value.
                Vector v2 = StringSplitter.splitString(s, "=");
                if (v2 != null && v2.size() >= 2) {
                    if (v == null || !v.contains(v2.elementAt(0))) {
                        properties.put(v2.elementAt(0), v2.elementAt(1));
                    }
                }
            }
        } catch (java.io.IOException ex) {
            // Reports the filename field, which is set only after a successful read, so it names
            // the previous load or is null.
            throw new LoadFailedException(filename, ex);
        } finally {
            // The reader is closed whether reading succeeded or failed, and an error while closing
            // is ignored.
            try { reader.close(); } catch (IOException ex2) {}
        }
    }
}
