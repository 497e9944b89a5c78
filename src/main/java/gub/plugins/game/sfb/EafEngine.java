/*
 * Reads definition lines, from a byte array or a file, into an ordered list of EafLine rows plus a
 * table keyed by reference name, and then evaluates those rows against an Eaf. The public readFile
 * methods parse through processFile, which hands each DelimitedLine to processLine. processLine
 * joins continuation lines, expands the !include, !include_file and !set directives and $name$
 * substitution, and turns the comma-separated fields into an EafLine. processLines must run before
 * any lookup, because it installs the list and builds the table. Computed rows hold FormulaPiece
 * objects that read other rows from the Eaf, possibly from the previous turn or summed over a
 * range.
 */
package gub.plugins.game.sfb;

import gub.Util;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.sgbeal.file.DelimitedFile;
import pd.sgbeal.util.DelimitedLine;

public class EafEngine implements Serializable {
  static final long serialVersionUID = 986349666173965648L;
  
  public EafEngine () {
  } // EafEngine

  /**
   * Carries an unfinished continuation line from one processLine call to the next within one file.
   * Each file read and each substituted block gets a new instance, so a pending continuation never
   * joins text from another file.
   */
  class ProcessLineState {
    String contiuingLine;

    ProcessLineState () {
      contiuingLine = null;
    } // ProcessLineState

    
  }
  /**
   * Parses in-memory data with a null directory, so an !include_file inside it resolves against
   * null. On FileNotFoundException the stack trace is printed and processLines is not reached, so
   * the rows already loaded stay in place.
   */
  public void readFile (byte []bytes) {
    Vector l = null;
    try {
      l = readFile (new Hashtable (), bytes, null, false, new ProcessLineState ());
    } catch (FileNotFoundException e) {
      e.printStackTrace ();
      return;
    }
    processLines (l);
  } // readFile

  public void readFile (String filename, String directory, boolean isLocation) {
    Vector l = null;
    try {
      l = readFile (new Hashtable (), filename, directory, isLocation, new ProcessLineState ());
    } catch (FileNotFoundException e) {
      e.printStackTrace ();
      return;
    }
    processLines (l);
  } // readFile
  
  /**
   * Installs the list and rebuilds the refName table from it. A refName that appears twice keeps
   * both rows in the list, but the table points to the later one, because put replaces. Passing
   * null sets the table to null as well.
   */
  public void processLines (Vector eafLinesList) {
    eafLines = eafLinesList;
    if (eafLines != null) {
      eafLines.trimToSize ();
      eafLinesHash = new Hashtable ();
      for (int i = 0; i < eafLines.size (); ++i) {
        EafLine eafLine = (EafLine) eafLines.elementAt (i);
        eafLinesHash.put (eafLine.getRefName (), eafLine);
      }
    } else {
      eafLinesHash = null;
    }
  } // processLines
  
  protected Vector readFile (Hashtable variables, byte [] eafData, String directory, boolean isLocation, ProcessLineState state) throws FileNotFoundException {
    DelimitedFile f = new DelimitedFile ();
    // The prefix "EAF=" is handed to readFileLinePrefix. The bytes are decoded with the platform
    // default charset, as InputStreamReader does when none is given.
    f.readFileLinePrefix (new InputStreamReader (new ByteArrayInputStream (eafData)), "EAF=");
		return processFile (variables, f, directory, isLocation, state);
  } // readFile

  /**
   * Serves both top-level loads and includes. useDirectoryAsFilename goes to Util.getFullPath, to
   * DelimitedFile and again to processFile, so nested includes see it too.
   */
  protected Vector readFile (Hashtable variables, String filename, String fullDirectory, boolean useDirectoryAsFilename, ProcessLineState state) throws FileNotFoundException {
    DelimitedFile f = new DelimitedFile (Util.getFullPath (fullDirectory, filename, useDirectoryAsFilename), ",", false, useDirectoryAsFilename);
	  f.readFileLinePrefix ("EAF=");
	  return processFile (variables, f, fullDirectory, useDirectoryAsFilename, state);
  } // readFile

  protected Vector processFile (Hashtable inheritedVariables, DelimitedFile f, String fullDirectory, boolean useDirectoryAsFilename, ProcessLineState state) throws FileNotFoundException {
    List v = f.getLines ();
    Vector eafLines = new Vector ();
    
    Hashtable variables;
    
    // The inherited table is cloned, so !set lines here see the includer's variables but never
    // change them, and settings made in an included file stay local to it.
    if (inheritedVariables != null) {
      variables = (Hashtable) inheritedVariables.clone ();
    } else {
      variables = new Hashtable ();
    }
    
    for (int i = 0; i < v.size (); ++i) {
      // eafLines.size() is the index the next row will take, so a row built directly from this
      // line gets a lineNo equal to its position. A null result means a continuation is still open
      // and no rows exist yet.
      Vector subEafLines = processLine (variables, (DelimitedLine) v.get (i), eafLines.size (), fullDirectory, useDirectoryAsFilename, state);
      
      if (subEafLines != null) {
        for (int j = 0; j < subEafLines.size (); ++j) {
          eafLines.addElement (subEafLines.elementAt (j));
        } // for j
      } // if
    } // for i
    
		return eafLines;
  } // processFile

  public static final String PREVIOUS_TURN_PREFIX = "prev_";
  public static final String INCLUDE_FILE_DIRECTIVE = "!include_file ";
  public static final String INCLUDE_DIRECTIVE = "!include ";
  public static final String SET_DIRECTIVE = "!set ";

  /**
   * Returns the rows produced by one input line. This is an empty vector for directives and for
   * unrecognised or null lines, possibly several rows for includes and substituted text, and null
   * while a continuation is pending.
   */
  protected Vector processLine (Hashtable varibles, DelimitedLine line, int eafLineNo, String fullDirectory, boolean isFilename, ProcessLineState state) {
    String refName = null;
    String displayName = null;
    String formula = null;
    String lineType = null;
    Vector eafLines = new Vector ();
    
    if (line == null && state.contiuingLine == null) {
      return eafLines;
    } else if (line == null) {
      return eafLines;
    }
    // Handle line continuations, directives and variable substitution
    if (line.getPreParsedLine() != null) {
      String tempVal = line.getPreParsedLine();
      
      // A trailing backslash marks a continuation: the backslash is replaced by a newline and the
      // text is held in state until a line without one arrives.
      if (tempVal.endsWith("\\")) {
        if (state.contiuingLine != null) {
          state.contiuingLine = state.contiuingLine + tempVal.substring(0, tempVal.length() - 1) + "\n";
        } else {
          state.contiuingLine = tempVal.substring(0, tempVal.length() - 1) + "\n";
        }
        return null;
      }
      // The held text is prepended once and then cleared, so the next line starts a fresh
      // continuation.
      if (state.contiuingLine != null) {  
        tempVal = state.contiuingLine + tempVal;
        state.contiuingLine = null;
      }
        
      // !include_file resolves against the current directory with useDirectoryAsFilename false.
      // !include always reads from data/sfbol with it true. The two cases stay apart because
      // "!include_file " does not start with "!include ", since the character after "!include"
      // differs. A missing file prints its stack trace and contributes no rows.
      if (tempVal.startsWith(INCLUDE_FILE_DIRECTIVE) || tempVal.startsWith(INCLUDE_DIRECTIVE)) {
        String subDirectory;
        String subFilename;

        if (tempVal.startsWith(INCLUDE_FILE_DIRECTIVE)) {
          subDirectory = fullDirectory;
          subFilename = tempVal.substring(INCLUDE_FILE_DIRECTIVE.length()).trim();  
        } else {
          subDirectory = "data/sfbol";
          subFilename = tempVal.substring (INCLUDE_DIRECTIVE.length()).trim();
        }
        
        Vector newLines = null;
        
        try {
          // The included file inherits the variables and gets its own ProcessLineState, so its
          // continuations cannot join with this file's lines.
          newLines = readFile (varibles, subFilename, subDirectory, tempVal.startsWith (INCLUDE_DIRECTIVE), new ProcessLineState());
        } catch (FileNotFoundException fnfe) { fnfe.printStackTrace();}
        if (newLines != null) {
          for (int i = 0; i < newLines.size (); ++i) {
            ((EafLine) newLines.elementAt (i)).lineNo += eafLineNo;
            eafLines.addElement (newLines.elementAt (i));
          }
        }
        return eafLines;
      } else if (tempVal.startsWith (SET_DIRECTIVE)) {
        // The format is !set name=value, and everything after the first '=' is the value, so
        // "x=a=b" stores x as "a=b". A missing '=' or an empty name (index 0) stores nothing, and
        // a later !set of the same name replaces the earlier value.
        String encodedVariable = tempVal.substring (SET_DIRECTIVE.length ()).trim ();
        int equalsIndex = encodedVariable.indexOf ("=");
        
        if (equalsIndex > 0) {
          String value = null;
          
          value = encodedVariable.substring (equalsIndex + 1);
          varibles.put (encodedVariable.substring (0, equalsIndex), value);
        }
        return eafLines;
      } else if (tempVal.indexOf ("$") >= 0) {
        // The substituted text is split on newlines, which come from continuations or from
        // variable values. Each piece is reparsed as a comma-separated line with its own state.
        // eafLineNo advances by the number of rows each piece produced, so the numbering stays
        // consecutive.
        Vector newLines = StringSplitter.splitString (performSubstitution (varibles, tempVal), "\n");
        if (newLines != null) {
          ProcessLineState subState = new ProcessLineState ();
          
          for (int i = 0; i < newLines.size (); ++i) {
            Vector subEafLines = processLine (varibles, new DelimitedLine ((String) newLines.elementAt (i), ","), eafLineNo, fullDirectory, isFilename, subState);
            
            if (subEafLines != null) {
              for (int j = 0; j < subEafLines.size (); ++j) {
                eafLines.addElement (subEafLines.elementAt (j));
              } // for j
              
              eafLineNo += subEafLines.size ();
            } // if
          } // for i
        } // if
        return eafLines;
      } // if
    } // if
				
    // Fields are taken by position: refName, display name, type letter, formula. Fields beyond the
    // fourth are ignored, and missing ones stay null.
    for (int j = 0; j < line.size (); ++j) {
      switch (j) {
        case 0:
          refName = line.getElementAt (j);
          break;
        case 1:
          displayName = line.getElementAt (j);
          break;
        case 2:
          lineType = line.getElementAt (j);
          break;
        case 3:
          formula = line.getElementAt (j);
          break;
      } // switch
    } // for j
    
    EafLine eafLine = null;
    
    // Type E builds a plain row, M a row modifiable during the turn, L a modifiable row that locks
    // once entered, and C a computed row with the formula. Any other letter, or a null one, yields
    // no row.
    if ("E".equals (lineType)) {
      eafLine = new EafLine (eafLineNo, refName, displayName);
    } else if ("M".equals (lineType)) {
      eafLine = new EafLine (eafLineNo, refName, displayName, true);
    } else if ("L".equals (lineType)) {
      eafLine = new EafLine (eafLineNo, refName, displayName, true, true);
    } else if ("C".equals (lineType)) {
      eafLine = new EafLine (eafLineNo, refName, displayName, formula);
    }

    if (eafLine != null) {
      eafLines.addElement (eafLine);
    }
    
    return eafLines;
  } // processLine

  /**
   * Replaces each $name$ with its value from variables and repeats the scan until a pass makes no
   * replacement, so a value may itself hold $name$ references. A pair whose name is unknown is
   * removed together with its dollar signs, and text after an unmatched $ is not copied. Example:
   * with n=3, "a,$n$,b" becomes "a,3,b" on the first pass, and the second pass finds no $ and
   * stops.
   */
  protected String performSubstitution (Hashtable variables, String value) {
    boolean changed = true;
    String newValue = value;
    
    while (changed) {
      changed = false;
      int prev = -1;
      StringBuffer tempBuf = new StringBuffer (newValue);
      StringBuffer newBuf = new StringBuffer ();
      char []c = new char [tempBuf.length ()];
      
      tempBuf.getChars (0, tempBuf.length (), c, 0);
      
      for (int s = 0; s < tempBuf.length (); ++s) {
        // prev holds the index of the opening $ of a pair, or -1 outside one. Characters inside a
        // pair are never copied to newBuf.
        if (tempBuf.charAt (s) == '$') {
          if (prev >= 0) {
            String variable = new String (c, prev + 1, s - (prev + 1));
            
            if (variables.containsKey (variable)) {
              changed = true;
              newBuf.append ((String) variables.get (variable));
            }
            prev = -1;
          } else {
            prev = s;
          } // else
        } else if (prev < 0) {
          newBuf.append (tempBuf.charAt (s));
        }
      } // for
      
      newValue = newBuf.toString ();
    } // while
    
    return newValue;
  } // performSubstitution

  public String getValue (String refName, Eaf eaf, int turnIndex) {
    String value = null;
    
    if (!eafLinesHash.containsKey (refName)) {
      return value;
    }
    
    return ((EafLine) eafLinesHash.get (refName)).getValue (this, eaf, turnIndex);
  } // getValue

  /**
   * lineNo is an index into the row list, so a number out of range makes elementAt throw
   * ArrayIndexOutOfBoundsException.
   */
  public String getValue (int lineNo, Eaf eaf, int turnIndex) {
    return getEafLine (lineNo).getValue (this, eaf, turnIndex);
  } // getValue

  public int getNumberLines () {
    return eafLines.size ();
  } // getNumberLines

  public EafLine getEafLine (int lineNo) {
    return (EafLine) eafLines.elementAt (lineNo);
  } // getEafLine
  
  public EafLine getEafLine (String refName) {
    if (!eafLinesHash.containsKey (refName)) {
      return null;
    }
    
    return ((EafLine) eafLinesHash.get (refName));
  } // getEafLine

  private Hashtable eafLinesHash = new Hashtable ();
  private Vector eafLines = new Vector ();

  /**
   * Each FormulaPiece stores the operator that follows it in the formula, and END marks the last
   * piece.
   */
  public interface FormulaOperands {
    public static final int END = 0;
    public static final int PLUS = 1;
    public static final int MINUS = 2;
  } // FormulaOperands

  /**
   * EafLine is an inner class, so each row holds a reference to its EafEngine, and serializing a
   * row also serializes the engine.
   */
  public class EafLine implements Serializable {
    static final long serialVersionUID = -8584393172613722998L;
    
    public EafLine (int lineNo, String refName, String name) {
      this.refName = refName;
      this.name = name;
      this.lineNo = lineNo;
    } // EafLine

    /**
     * A computed row is never modifiable during the turn, whatever the defaults would give.
     */
    public EafLine (int lineNo, String refName, String name, String formula) {
      this (lineNo, refName, name);
      computed = true;
      this.formula = processFormula (formula);
      modifiableDuringTurn = false;
    } // EafLine

    public EafLine (int lineNo, String refName, String name, boolean modifiableDuringTurn) {
      this (lineNo, refName, name);
      this.modifiableDuringTurn = modifiableDuringTurn;
    } // EafLine

    public EafLine (int lineNo, String refName, String name, boolean modifiableDuringTurn, boolean lockIfEnterred) {
      this (lineNo, refName, name, modifiableDuringTurn);
      this.lockIfEnterred = lockIfEnterred;
    } // EafLine
    
    public boolean isComputed () {
      return computed;
    } // isComputed
    
    /**
     * Rows not marked modifiable are never editable. A lock-if-entered row, while the Eaf is
     * during its turn, stays editable only until getSavedValue returns a non-empty value for this
     * refName. Other modifiable rows are always editable.
     */
    public boolean isModifiableDuringTurn (Eaf eaf) {
      if (!modifiableDuringTurn) {
        return false;
      } else if (lockIfEnterred && eaf.getDuringTurn ()) {
        String value = eaf.getSavedValue (refName);
        
        if (value == null || value.length () == 0) {
          return true;
        } else {
          return false;
        }
      } else {
        return modifiableDuringTurn;
      }
    } // isModifiableDuringTurn
    
    public boolean isLockedIfEnterred () {
      return lockIfEnterred;
    } // isLocked
    
    public String getRefName () {
      return refName;
    } // getRefName

    public String getName () {
      return name;
    } // getDisplayName

    public Vector getFormula () {
      return formula;
    } // getFormula
    
    public int getLineNo () {
      return lineNo;
    } // getLineNo
    
    /**
     * Stored rows read the Eaf's value for this turn, and computed rows evaluate their formula.
     * Any Throwable from either path becomes null, so a failing reference shows as no value.
     */
    public String getValue (EafEngine engine, Eaf eaf, int turnIndex) {
      String value = null;
			
      try {
        if (!computed) {
          value = eaf.getStoredValue (refName, turnIndex);
        } else {
          value = calcFormula (engine, eaf, turnIndex);
        }
      } catch (Throwable t) {
        value = null;
      }
      
			return value;
    } // getValue

    /**
     * Folds the pieces left to right, applying the operator stored on the previous piece; -1 marks
     * the first piece, whose value is taken as is. Example: a+b-c parses to (a,PLUS), (b,MINUS),
     * (c,END), giving a, then a+b, then a+b-c. The total goes through Util.round with 3 and is
     * returned as a string.
     */
    protected String calcFormula (EafEngine engine, Eaf eaf, int turnIndex) {
      double retVal = 0;
      int operand = -1;

      for (int i = 0; i < formula.size (); ++i) {
        FormulaPiece fp = (FormulaPiece) formula.elementAt (i);
        
        double subVal = fp.getValue (engine, eaf, turnIndex);
        
        if (operand == FormulaOperands.PLUS) {
          retVal += subVal;
        } else if (operand == FormulaOperands.MINUS) {
          retVal -= subVal;
        } else if (operand == -1) {
          retVal = subVal;
        }
        
        operand = fp.getOperand ();
      }
      return "" + Util.round (retVal, 3);
    } // calcFormula

    /**
     * The code treats "+" and "-" tokens as operators and any other token as an operand name. It
     * emits a piece once a name and its following operator have both been seen, and the final name
     * is emitted with END. Example: "a+b" yields (a,PLUS), then (b,END).
     */
    private Vector processFormula (String formula) {
      StringSplitter ss = new StringSplitter (formula, "+-", true);
      String sint = null;
      int operand = FormulaOperands.END;
      Vector retVal = new Vector ();
      
      while (ss.hasMoreTokens ()) {
        String token = ss.nextToken ();
        if (token.equals ("+")) {
          operand = FormulaOperands.PLUS;
        } else if (token.equals ("-")) {
          operand = FormulaOperands.MINUS;
        } else {
          sint = token;
        }
        
        if (sint != null && operand != FormulaOperands.END) {
          retVal.addElement (createFormulaPiece (sint, operand));
          sint = null;
          operand = FormulaOperands.END;
        }
      }
      
      if (sint != null) {
        retVal.addElement (createFormulaPiece (sint, operand));
      }
      
      return retVal;
    } // processFormula

    private FormulaPiece createFormulaPiece (String refName, int operand) {
      // Names beginning with "sum(" become range sums, and every other name reads a single row.
      if (refName.startsWith ("sum(")) {
        return new SumFormulaPiece (refName, operand);
      } else {
        return new FormulaPiece (refName, operand);
      }
    } // createFormulaPiece

    public class FormulaPiece implements FormulaOperands, Serializable {
      static final long serialVersionUID = -5545005048636346914L;
      
      public FormulaPiece (String refName, int operand) {
        this.refName = refName;
        this.operand = operand;
      } // FormulaPiece

      /**
       * A prev_ prefix is stripped here and reported as -1 by getTurnOffset, so prev_X reads X at
       * turnIndex - 1.
       */
      public String getRefName () {
        if (refName == null) {
          return null;
        } else if (refName.indexOf (PREVIOUS_TURN_PREFIX) == 0) {
          return refName.substring (PREVIOUS_TURN_PREFIX.length ());
        } else {
          return refName;
        }
      } // getRefName
      
      public int getOperand () {
        return operand;
      } // getOperand
      
      public int getTurnOffset () {
        if (refName == null) {
          return 0;
        } else if (refName.indexOf (PREVIOUS_TURN_PREFIX) == 0) {
          return -1;
        } else {
          return 0;
        }
      } // getTurnOffset
      
      public double getValue (EafEngine engine, Eaf eaf, int turnIndex) {
				return ValueUtil.getDoubleValue(eaf.getValue (getRefName (), turnIndex + getTurnOffset ()));
      } // getValue
      
      protected String refName;
      protected int operand;
    } // FormulaPiece

    public class SumFormulaPiece extends FormulaPiece {
      static final long serialVersionUID = -4741442843198702690L;
      
      public SumFormulaPiece (String refName, int operand) {
        super (refName, operand);
        
        processRefName ();
      } // SumFormulaPiece
      
      /**
       * For a name like sum(A:B), the code takes element 1 of the split on '(', ':' and ')' as the
       * start name and element 2 as the end name. With fewer than three parts both ends stay null,
       * and getValue returns 0.
       */
      protected void processRefName () {
        Vector v = StringSplitter.splitString (refName, "(:)");
        
        if (v != null && v.size () >= 3) {
          startRefName = (String) v.elementAt (1);
          endRefName = (String) v.elementAt (2);
        } else {
          return;
        } // else
          
      } // processRefName
      
      /**
       * Adds the values of every row whose line number lies between the two named rows' numbers,
       * inclusive, at this turn. An unknown end gives 0, and a start after the end also gives 0,
       * because the loop never runs. getEafLine here is the enclosing engine's lookup by name.
       */
      public double getValue (EafEngine engine, Eaf eaf, int turnIndex) {
        double value = 0;
        
        if (startRefName == null || endRefName == null) {
          return 0;
        }
        
        EafLine startEafLine = getEafLine (startRefName);
        EafLine endEafLine = getEafLine (endRefName);
        
        if (startEafLine == null || endEafLine == null) {
          return 0;
        }

        for (int i = startEafLine.getLineNo (); i <= endEafLine.getLineNo (); ++i) {
					value += ValueUtil.getDoubleValue(eaf.getValue (i, turnIndex + getTurnOffset ()));
        }
        
				return Util.round (value, 3);
      } // getValue

      protected String startRefName;
      protected String endRefName;
    } // SumFormulaPiece
    
    private String refName;
    private String name;
    private boolean modifiableDuringTurn = false;
    private boolean computed = false;
    private boolean lockIfEnterred;
    private Vector formula;
    
    private int lineNo;
  } // EafLine
  
} // EafEngine
