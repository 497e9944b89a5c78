/*
 * Marks the classes of the GUB client that share its property conventions; it declares nothing
 * they use.
 */
package gub;

public interface GUBProperties {
}
