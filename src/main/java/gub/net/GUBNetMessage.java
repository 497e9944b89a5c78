/*
 * Serializable message pairing a type string and an author with an arbitrary payload object. The
 * no-argument constructor gives an empty type and author and a null payload.
 */
package gub.net;

import gub.GUBProperties;

import java.io.Serializable;

public class GUBNetMessage implements GUBProperties, Serializable {
	static final long serialVersionUID = 5473787390237819389L;
	public final static String FIRE_EVENT = "FIRE_EVENT";
  String type, author;
	Object obj;

	public GUBNetMessage() {
		this("", null);
	}

	public GUBNetMessage(String t, Object o) {
	  // The author defaults to the empty string until setAuthor is called.
	  this("", t, o);
	}

	public GUBNetMessage(String author, String t, Object o) {
		this.type = t;
		this.author = author;
		this.obj = o;
	}

	public String getType() {
		return type;
	}

	void setType(String typ) {
		type = typ;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String a) {
		this.author = a;
	}

	public Object getObject() {
		return obj;
	}

	public void setObject(Object o) {
		obj = o;
	}

	public String toString() {
		return "Class = " + getClass().getName() + " Type = " + type + " Author = " + author + " obj = " + obj;
	}

}
