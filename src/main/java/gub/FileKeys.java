/*
 * Marks the classes that read or write GUB game files; it declares nothing they use.
 */
package gub;

public interface FileKeys {
}
