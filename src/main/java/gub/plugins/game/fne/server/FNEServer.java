/*
 * Client for a remote game server that exchanges XML over HTTP POST. Every outgoing command is
 * wrapped by getRequest in a feonlinereq envelope that carries the player string set by login,
 * then posted to the request URL. Replies are read whole, parsed with nanoxml and searched
 * recursively by findElementByType to build plain records such as GameInfo, ShipInfo and
 * FleetInfo. Event processing opens a separate long-lived log stream that starts from the
 * positions parseShipInfo recorded; LogPushThread turns each chunk into event objects and pushes
 * them onto a shared queue, which QueueThread pops and hands to the registered listeners. Board
 * positions are packed as 100 * x + y in both directions.
 */
package gub.plugins.game.fne.server;

import gub.GUB;
import gub.Util;
import gub.exceptions.LoadFailedException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nanoxml.XMLElement;

import pd.pfranz.http.HttpPost;
import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.queue.SimpleQueue;

/**
 * Holds one connection's state: the two endpoint URLs, the escaped player string, the last seen
 * log positions, the listener list and the two worker threads with the queue between them. Until
 * login succeeds, requests are sent without a PLAYER attribute.
 */
public class FNEServer
{

  /**
   * Set only by login, already chomped and with &, < and > escaped, because getRequest pastes it
   * verbatim inside a single-quoted XML attribute; null until the first successful login, and kept
   * unchanged when a later login fails.
   */
  String playerString;

  /**
   * Written by parseShipInfo from the ENTRY of the first LASTLOG element and sent as MLAST when
   * startEventProcessing opens the log stream; it stays 0 if no ship dump has been parsed.
   */
  int lastLog;
  /**
   * Chat counterpart of lastLog: filled from the first LASTCHATLOG element and sent as CLAST on
   * the log request.
   */
  int lastChatLog;
  /**
   * moveFleet turns its 0-based direction into a letter through this table, so only 0 to 5 are
   * valid and any other index throws ArrayIndexOutOfBoundsException before a request is sent.
   */
  static final String[] moveDir =
      { "A", "B", "C", "D", "E", "F" };
  /**
   * Target of every command and dump request; built from the same base as logURL, with a script
   * name appended.
   */
  String requestURL;
  /**
   * Target of connectForLogs only; the reply to this POST is kept open and read line by line by
   * LogPushThread.
   */
  String logURL;
  /**
   * Hand-off point between the two worker threads: LogPushThread pushes parsed events and
   * QueueThread pops them for delivery, so it is the only state the two threads share apart from
   * the outer instance.
   */
  SimpleQueue queue = new SimpleQueue();
  /**
   * Registered FNEServerListener objects in registration order; every access locks this Vector
   * itself, so adding or removing cannot interleave with a delivery loop.
   */
  Vector listeners = new Vector();
  /**
   * Null until startEventProcessing creates it and reset to null by stopEventProcessing, so the
   * next start builds a fresh thread.
   */
  LogPushThread grabEventsThread;
  /**
   * Same lifecycle as grabEventsThread; a new QueueThread is created after each stop.
   */
  QueueThread eventQueueThread;

  /**
   * One-character ship status codes; the normal status is a single space rather than an empty
   * string.
   */
  public static final String STATUS_CRIPPLED = "C";
  public static final String STATUS_NORMAL = " ";
  public static final String STATUS_DESTROYED = "D";

  /**
   * Base used when the fne_server property is not set; both script paths are appended to it.
   */
  static final String FNE_DEFAULT_SERVER = "http://fne-server.example/SFB/FE";

  /**
   * Normalises race names coming from the server. Null gives null and "" gives ""; the three exact
   * lowercase codes below become all capitals; anything else gets only its first character
   * upper-cased, so "lyran" becomes "Lyran" and "LYRAN" is unchanged. The code match is
   * case-sensitive, so "Isc" is returned as "Isc".
   */
  public static String capitalize( String prop )
  {
    if( prop == null )
    {
      return null;
    }
    if( prop.length() == 0 )
    {
      return "";
    }
    
    if( "isc".equals( prop ) )
    {
      return "ISC";
    }
    if( "ldr".equals( prop ) )
    {
      return "LDR";
    }
    if( "wyn".equals( prop ) )
    {
      return "WYN";
    }
    
    return prop.substring( 0, 1 ).toUpperCase() + prop.substring( 1 );
  }

  /**
   * Reads the fne_server entry from the application properties, falling back to the built-in base,
   * and derives both endpoints from it by appending a slash and a script name.
   */
  public FNEServer()
  {
    String urlBase = GUB.getGUB().getProperties().getProperty(
        "fne_server", FNE_DEFAULT_SERVER );

    requestURL = urlBase + "/nph-remote-client2.cgi";
    logURL = urlBase + "/nph-log-push.cgi";
  }

  /**
   * Uses the given base exactly as passed; since a slash is added before each script name, a base
   * that already ends in a slash ends up with two.
   */
  public FNEServer( String base )
  {
    requestURL = base + "/nph-remote-client2.cgi";
    logURL = base + "/nph-log-push.cgi";
  }

  public void connect()
  {
  }

  /**
   * Ignores a listener that is already registered (by equals, through contains), so a listener
   * added twice is still called once per event.
   */
  public void addListener( FNEServerListener newListener )
  {
    synchronized( listeners )
    {
      if( listeners.contains( newListener ) )
      {
        return;
      }
      else
      {
        listeners.addElement( newListener );
        return;
      }
    }
  }

  /**
   * Removing a listener that was never added is a silent no-op.
   */
  public void removeListener( FNEServerListener newListener )
  {
    synchronized( listeners )
    {
      if( listeners.contains( newListener ) )
      {
        listeners.removeElement( newListener );
      }
      return;
    }
  }

  /**
   * Runs on QueueThread. Listeners are called in registration order while the listener lock is
   * held, so another thread calling addListener or removeListener waits until every listener has
   * seen the event. Each call is guarded separately, so a listener that throws only gets its stack
   * trace printed and the rest still receive the event.
   */
  protected void notifyListeners( FNEServerEvent event )
  {
    synchronized( listeners )
    {
      for( int i = 0; i < listeners.size(); i++ )
      {
        FNEServerListener list = (FNEServerListener) listeners.elementAt( i );

        try
        {
          list.processEvent( event );
        }
        catch( Throwable e )
        {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Opens the log stream first, so an IOException leaves no thread created. The consumer thread is
   * started before the producer, and messages are switched on before start so the first pushed
   * event can be delivered. A Thread can be started only once, so stopEventProcessing must run
   * between two calls; a second start on the same objects throws IllegalThreadStateException.
   */
  public void startEventProcessing() throws IOException
  {
    InputStream logStream = connectForLogs( lastLog, lastChatLog );
    if( grabEventsThread == null )
    {
      grabEventsThread = new LogPushThread( logStream );
    }

    if( eventQueueThread == null )
    {
      eventQueueThread = new QueueThread();
    }

    eventQueueThread.setProcessMessages( true );
    eventQueueThread.setProcess( true );
    eventQueueThread.start();
    
    grabEventsThread.start();
  }

  /**
   * The log thread checks its disconnect flag only between lines, so it stops after the next line
   * arrives or when reading fails. The queue thread is told to stop and ends once its current pop
   * returns, within a second; disconnect discards pending events. Dropping both references lets a
   * later start create new threads.
   */
  public void stopEventProcessing()
  {
    if( grabEventsThread != null )
    {
      grabEventsThread.setDisconnect( true );
    }
    grabEventsThread = null;

    if( eventQueueThread != null )
    {
      eventQueueThread.setProcess( false );
      eventQueueThread.disconnect();
    }
    eventQueueThread = null;
  }

  /**
   * Posts a LOG request carrying the two positions to the log script and returns the reply unread.
   * The caller owns the stream and must close it; LogPushThread reads it until disconnect or an
   * error.
   */
  public InputStream connectForLogs( int lastLog, int lastChatLog )
      throws IOException
  {
    return new BufferedInputStream( HttpPost.post(
        logURL,
        getRequest( "<LOG MLAST='" + lastLog + "' CLAST='" + lastChatLog
            + "' TAG='1'/>\n" ) ) );
  }

  /**
   * Convenience overload that wraps the text so both overloads share one envelope builder.
   */
  public Hashtable getRequest( String content )
  {
    return getRequest( new StringBuffer( content ) );
  }

  /**
   * Builds the envelope and returns it as the single "request" entry of the map passed to
   * HttpPost.post. For content C and player string P the value is "<feonlinereq VER='2.0'
   * PLAYER='P'>\n" + C + "</feonlinereq>\n"; with no login the PLAYER attribute is left out. The
   * value stored is the StringBuffer itself, not a String, and every request is echoed to standard
   * output.
   */
  public Hashtable getRequest( StringBuffer content )
  {
    Hashtable params = new Hashtable();
    StringBuffer xml = new StringBuffer();

    xml.append( "<feonlinereq VER='2.0'" );
    if( playerString != null )
    {
      xml.append( " PLAYER='" );
      xml.append( playerString );
      xml.append( "'" );
    }
    xml.append( ">\n" );
    xml.append( content.toString() );
    xml.append( "</feonlinereq>\n" );

    System.out.println( "request = " + xml );
    params.put( "request", xml );
    return params;
  }

  /**
   * Sends a login request with the user name and game id, reads the whole reply as UTF-8 and takes
   * the player string from the first Player element found anywhere in it. Nothing is thrown to the
   * caller: a missing Player element or any I/O or parse error is printed with the raw reply, and
   * playerString keeps its previous value, so callers can detect failure only by checking that
   * value.
   */
  public void login( String username, String password, int gameId )
  {
    String xml = null;
    InputStream loginStream = null;

    try
    {
      loginStream = new BufferedInputStream( HttpPost.post(
          requestURL,
          getRequest( "<login USERNAME='" + username + "' GAME='" + gameId
              + "' TAG='1'/>\n" ) ) );

      // The reply is read completely before parsing, so the stream can be closed in finally no
      // matter where parsing fails.
      byte[] bytes = StreamUtil.grabBytes( loginStream );
      xml = new String( bytes, "UTF-8" );
      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      // Find playerString
      Vector players = findElementByType( theElement, "Player" );
      if( players.size() == 0 )
      {
        // Oops, not logged in
        throw new IllegalAccessException( "Login failed for " + username );
      }
      else
      {
        // Only the first Player element is used; any later ones are ignored.
        playerString = ( (XMLElement) players.elementAt( 0 ) ).getContent();
        // The ampersand is escaped before the angle brackets on purpose: doing it later would turn
        // the & in "&lt;" into "&amp;lt;". For example "a<b&c" becomes "a&lt;b&amp;c".
        playerString = Util.replaceString( Util.chomp( playerString ),
                                           "&",
                                           "&amp;" );
        playerString = Util.replaceString( Util.chomp( playerString ),
                                           "<",
                                           "&lt;" );
        playerString = Util.replaceString( Util.chomp( playerString ),
                                           ">",
                                           "&gt;" );
      }

      System.out.println( "The player string is \"" + playerString + "\"" );

    }
    catch( Throwable it )
    {
      it.printStackTrace();
      System.err.println( "xml = <" + xml + ">" );
    }
    finally
    {
      try
      {
        if( loginStream != null )
        {
          loginStream.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

  }

  /**
   * Sends dumpgames and builds one GameInfo per GAME element anywhere in the reply, in document
   * order. No GAME elements gives a zero-length array. Any failure, including a missing or
   * non-numeric id, turn or phase, discards the partial list and is rethrown as
   * LoadFailedException after the raw reply is printed.
   */
  public GameInfo[] getGameList() throws LoadFailedException
  {

    Vector gameList = new Vector();
    String xml = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpgames TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );
      System.out.println( "game xml = " + xml );

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      Vector find = findElementByType( theElement, "GAME" );
      // Attribute names are matched to setters by array position in the switch below, so a name
      // added here also needs a case with the same index.
      String[] strParams =
          {
              "name", "side1", "side2", "description" };
      String[] intParams =
          {
              "id", "turn", "phase" };
      for( int i = 0; i < find.size(); i++ )
      {
        XMLElement current = (XMLElement) find.elementAt( i );
        GameInfo newGame = new GameInfo();

        for( int j = 0; j < strParams.length; j++ )
        {
          switch( j )
          {
            case 0:
              newGame.setName( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 1:
              newGame.setSide1( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 2:
              newGame.setSide2( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 3:
              newGame.setDescription( (String) current.getAttribute( strParams[ j ] ) );
              break;
          }
        }

        for( int j = 0; j < intParams.length; j++ )
        {
          // A missing attribute reaches Integer.valueOf as null and throws NumberFormatException,
          // which aborts the whole list.
          int currentParam = Integer.valueOf( (String) current.getAttribute( intParams[ j ] ) );
          switch( j )
          {
            case 0:
              newGame.setGameId( currentParam );
              break;
            case 1:
              newGame.setTurn( currentParam );
              break;
            case 2:
              newGame.setPhase( currentParam );
              break;

          }
        }
        gameList.addElement( newGame );
      }

    }
    catch( Throwable it )
    {
      it.printStackTrace();
      System.err.println( "xml = <" + xml + ">" );
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    // The array is filled in the order the GAME elements appeared in the reply.
    GameInfo[] result = new GameInfo[ gameList.size() ];
    gameList.copyInto( result );
    return result;

  }

  public void selectGame( String gameDescription )
  {
  }

  /**
   * Resolves each table row's race through the race list, so it first makes a separate dumpraces
   * request; a LoadFailedException from that call propagates unchanged. After that, unlike the
   * other dump methods, it never throws: a row that fails to parse or validate is logged and
   * skipped, and a failure of the whole reply is logged and whatever rows were collected so far
   * are returned.
   */
  public SITEntry[] getShipInformationTable() throws LoadFailedException
  {

    RaceInfo[] raceData = getRaceInfo();
    Vector sit = new Vector();
    String xml = null;

    InputStream retriever = null;

    try
    {
      // This request writes its tag attribute in lower case, unlike the others.
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpsit tag='1' />\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      Vector find = findElementByType( theElement, "SIT" );
      for( int i = 0; i < find.size(); i++ )
      {
        XMLElement current = (XMLElement) find.elementAt( i );
        Hashtable params = new Hashtable();
        SITEntry newEntry = new SITEntry();
        // Row parse errors are caught here so one bad row never loses the rest of the table.
        try
        {
          // parseShipType must run first because it resets race; every parser sets the sticky
          // ranIntoError flag on bad input, which isValid checks once all columns are read.
          newEntry.parseShipType( (String) current.getAttribute( "SHIPTYPE" ),
                                  raceData );
          newEntry.parseCR( (String) current.getAttribute( "CR" ) );
          newEntry.parseMP( (String) current.getAttribute( "MP" ) );
          newEntry.parseClass( (String) current.getAttribute( "CLASS" ) );
          newEntry.parseCost( (String) current.getAttribute( "COST" ) );

          newEntry.parseAttack( (String) current.getAttribute( "ATTACK" ) );
          newEntry.parseDefense( (String) current.getAttribute( "DEFENSE" ) );

          // parseSpecial, parseClass and parseCost dereference their argument, so a missing
          // attribute raises an exception that the surrounding catch turns into a skipped row.
          newEntry.parseSpecial( (String) current.getAttribute( "SPECIAL" ) );
          newEntry.parseFighters( (String) current.getAttribute( "FIGHTERS" ) );

          newEntry.parseCrippledAttack( (String) current.getAttribute( "CRIPPLEDATTACK" ) );
          newEntry.parseCrippledDefense( (String) current.getAttribute( "CRIPPLEDDEFENSE" ) );

          newEntry.parseCrippledSpecial( (String) current.getAttribute( "CRIPPLEDSPECIAL" ) );
          newEntry.parseCrippledFighters( (String) current.getAttribute( "CRIPPLEDFIGHTERS" ) );

          // Rows are kept only when no parser flagged an error and both race and designation were
          // resolved.
          if( newEntry.isValid() )
          {
            sit.add( newEntry );
          }
          else
          {
            System.err.println( "This entry had problems:"
                + current );
          }
        }
        catch( Throwable it )
        {
          System.err.println( "This entry had problems:"
              + current );
          it.printStackTrace();
        }
      }
    }
    catch( Throwable it )
    {
      System.err.println( "Error in parsing SIT" );
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    // Rows keep the order of the SIT elements in the reply.
    SITEntry[] result = (SITEntry[]) sit.toArray( new SITEntry[ 0 ] );

    return result;
  }

  /**
   * Sends dumpplanets and builds one PlanetInfo per PLANET element. HEX is unpacked into a board
   * location by setLocation(int), and TYPE is mapped onto the planet constants. Any failure
   * discards the list and is rethrown as LoadFailedException.
   */
  public PlanetInfo[] getPlanetInfo() throws LoadFailedException
  {

    Vector planetList = new Vector();
    String xml = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpplanets TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      Vector find = findElementByType( theElement, "PLANET" );
      String[] strParams =
          {
              "TYPE", "OWNER" };
      // All seven numeric attributes must be present and numeric; the first bad one aborts the
      // whole request.
      String[] intParams =
          {
              "HEX", "ID", "PDU", "IGCE", "DAMAGEPOINTS", "TURNDEVESTATED", "FIGHTERS" };
      for( int i = 0; i < find.size(); i++ )
      {
        XMLElement current = (XMLElement) find.elementAt( i );
        PlanetInfo newPlanet = new PlanetInfo();

        for( int j = 0; j < strParams.length; j++ )
        {
          switch( j )
          {
            case 0:
              // An unrecognised TYPE leaves the type at its default of 0, which equals MINOR, so
              // unknown planets read as minor.
              newPlanet.setType( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 1:
              newPlanet.setOwnerRace( (String) current.getAttribute( strParams[ j ] ) );
              break;
          }
        }

        for( int j = 0; j < intParams.length; j++ )
        {
          int currentParam = Integer.valueOf( (String) current.getAttribute( intParams[ j ] ) );
          switch( j )
          {
            case 0:
              // For example HEX 1207 becomes column 12, row 7.
              newPlanet.setLocation( currentParam );
              break;
            case 1:
              newPlanet.setPlanetId( currentParam );
              break;
            case 2:
              newPlanet.setNumOfPdus( currentParam );
              break;
            case 3:
              newPlanet.setIgce( currentParam );
              break;
            case 4:
              newPlanet.setDamagePoints( currentParam );
              break;
            case 5:
              newPlanet.setTurnOfLastDevastation( currentParam );
              break;
            case 6:
              newPlanet.setFighters( currentParam );
              break;

          }
        }
        planetList.addElement( newPlanet );
      }

    }
    catch( Throwable it )
    {
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    PlanetInfo[] result = new PlanetInfo[ planetList.size() ];
    planetList.copyInto( result );
    return result;

  }

  /**
   * Sends dumpowner and builds one OwnerInfo per OWNER element, holding the original and current
   * owning race (both capitalised) and the hex. Failures are rethrown as LoadFailedException.
   */
  public OwnerInfo[] getTerritoryOwnerInfo() throws LoadFailedException
  {

    Vector ownerList = new Vector();
    String xml = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpowner TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      Vector find = findElementByType( theElement, "OWNER" );
      String[] strParams =
          {
              "ORIG_OWNER", "CURRENT_OWNER" };
      String[] intParams =
          {
              "HEX" };
      for( int i = 0; i < find.size(); i++ )
      {
        XMLElement current = (XMLElement) find.elementAt( i );
        OwnerInfo newOwner = new OwnerInfo();

        for( int j = 0; j < strParams.length; j++ )
        {
          switch( j )
          {
            case 0:
              newOwner.setOriginalOwnerRace( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 1:
              newOwner.setOwnerRace( (String) current.getAttribute( strParams[ j ] ) );
              break;
          }
        }

        for( int j = 0; j < intParams.length; j++ )
        {
          int currentParam = Integer.valueOf( (String) current.getAttribute( intParams[ j ] ) );
          switch( j )
          {
            case 0:
              newOwner.setLocation( currentParam );
              break;
          }
        }
        ownerList.addElement( newOwner );
      }

    }
    catch( Throwable it )
    {
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    OwnerInfo[] result = new OwnerInfo[ ownerList.size() ];
    ownerList.copyInto( result );
    return result;

  }

  /**
   * Sends dumpbases and builds one BaseInfo per BASE element, mapping TYPE to the base constants
   * and HEX to a location. Failures are rethrown as LoadFailedException.
   */
  public BaseInfo[] getBaseInfo() throws LoadFailedException
  {

    Vector baseList = new Vector();
    String xml = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpbases TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      Vector find = findElementByType( theElement, "BASE" );
      String[] strParams =
          {
              "TYPE", "OWNER", "COMMENT" };
      String[] intParams =
          {
              "HEX", "BASEID", "SIDS" };
      for( int i = 0; i < find.size(); i++ )
      {
        XMLElement current = (XMLElement) find.elementAt( i );
        BaseInfo newBase = new BaseInfo();

        for( int j = 0; j < strParams.length; j++ )
        {
          switch( j )
          {
            case 0:
              // A type code outside the four known ones leaves the type at 0, a value none of the
              // base constants use.
              newBase.setType( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 1:
              newBase.setOwnerRace( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 2:
              newBase.setComment( (String) current.getAttribute( strParams[ j ] ) );
              break;
          }
        }

        for( int j = 0; j < intParams.length; j++ )
        {
          int currentParam = Integer.valueOf( (String) current.getAttribute( intParams[ j ] ) );
          switch( j )
          {
            case 0:
              newBase.setLocation( currentParam );
              break;
            case 1:
              newBase.setBaseId( currentParam );
              break;
            case 2:
              newBase.setSids( currentParam );
              break;
          }
        }
        baseList.addElement( newBase );
      }

    }
    catch( Throwable it )
    {
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    BaseInfo[] result = new BaseInfo[ baseList.size() ];
    baseList.copyInto( result );
    return result;

  }

  /**
   * Sends dumpraces and builds one RaceInfo per element named RACES (one element per race).
   * SHORTRACE becomes the abbreviation that SIT rows are matched against, SHIPYARD a packed hex,
   * and EP the only field parsed as a double. Failures are rethrown as LoadFailedException.
   */
  public RaceInfo[] getRaceInfo() throws LoadFailedException
  {

    Vector raceData = new Vector();
    String xml = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpraces TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      Vector find = findElementByType( theElement, "RACES" );
      String[] strParams =
          {
              "RACE", "SIDE", "SHORTRACE" };
      String[] intParams =
          {
              "SHIPYARD" };
      String[] dblParams =
          {
              "EP" };
      for( int i = 0; i < find.size(); i++ )
      {
        XMLElement current = (XMLElement) find.elementAt( i );
        RaceInfo newRace = new RaceInfo();

        for( int j = 0; j < strParams.length; j++ )
        {
          switch( j )
          {
            case 0:
              newRace.setRace( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 1:
              newRace.setSide( (String) current.getAttribute( strParams[ j ] ) );
              break;
            case 2:
              newRace.setAbbreviation( (String) current.getAttribute( strParams[ j ] ) );
              break;
          }
        }

        for( int j = 0; j < intParams.length; j++ )
        {
          int currentParam = Integer.valueOf( (String) current.getAttribute( intParams[ j ] ) );
          switch( j )
          {
            case 0:
              newRace.setShipYardLocation( currentParam );
              break;
          }
        }

        for( int j = 0; j < dblParams.length; j++ )
        {
          // A missing EP attribute makes Double.valueOf throw, which aborts the whole list.
          double currentParam = Double.valueOf( (String) current.getAttribute( dblParams[ j ] ) );
          switch( j )
          {
            case 0:
              newRace.setEPs( currentParam );
              break;
          }
        }

        raceData.addElement( newRace );
      }

    }
    catch( Throwable it )
    {
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    RaceInfo[] result = new RaceInfo[ raceData.size() ];
    raceData.copyInto( result );
    return result;

  }

  /**
   * Fetches the ship dump and hands the parsed tree to parseShipInfo, which also updates lastLog
   * and lastChatLog as a side effect. The return sits inside try, and the finally block still
   * closes the stream before the value is returned.
   */
  public ShipInfo[] getShipInfo() throws LoadFailedException
  {
    String xml = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpships TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      XMLElement theElement = new XMLElement();
      System.out.println( "xml =  " + xml );
      theElement.parseFromReader( new StringReader( xml ) );
      return parseShipInfo( theElement );
    }
    catch( Throwable it )
    {
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

  }

  /**
   * Builds one ShipInfo per SHIP element and then records the log positions found in the same
   * document; exceptions such as NumberFormatException propagate to the caller. It is public so a
   * tree already in hand can be parsed without a new request.
   */
  public ShipInfo[] parseShipInfo( XMLElement theElement )
  {
    Vector shipList = new Vector();

    Vector find = findElementByType( theElement, "SHIP" );
    String[] strParams =
        {
            "TYPE", "STATUS", "OWNER", "COMMENT" };
    String[] intParams =
        {
            "MP", "FLEET", "FIGHTERS", "SHIPNUM" };
    for( int i = 0; i < find.size(); i++ )
    {
      XMLElement current = (XMLElement) find.elementAt( i );
      ShipInfo newShip = new ShipInfo();

      for( int j = 0; j < strParams.length; j++ )
      {
        switch( j )
        {
          case 0:
            newShip.setType( (String) current.getAttribute( strParams[ j ] ) );
            break;
          case 1:
            // Status is stored as sent, so it can be compared with the STATUS_ constants.
            newShip.setStatus( (String) current.getAttribute( strParams[ j ] ) );
            break;
          case 2:
            newShip.setRaceOwner( (String) current.getAttribute( strParams[ j ] ) );
            break;
          case 3:
            newShip.setComment( (String) current.getAttribute( strParams[ j ] ) );
            break;
        }
      }

      for( int j = 0; j < intParams.length; j++ )
      {
        int currentParam = Integer.valueOf( (String) current.getAttribute( intParams[ j ] ) );
        switch( j )
        {
          case 0:
            newShip.setMovementPoints( currentParam );
            break;
          case 1:
            // FLEET is stored with its sign; ShipInfo reads a negative value as group membership.
            newShip.setFleetNum( currentParam );
            System.out.println( "Ship = " + newShip.getRace() + "/"
                + newShip.getShipType() + "(" + newShip.getType()
                + ") FleetNum = " + currentParam );
            break;
          case 2:
            newShip.setFighters( currentParam );
            break;
          case 3:
            newShip.setShipNum( currentParam );
            break;

        }
      }
      shipList.addElement( newShip );
    }

    // Only the first LASTLOG element counts; if the document has none, lastLog keeps its earlier
    // value instead of being reset.
    Vector logElement = findElementByType( theElement, "LASTLOG" );
    if( ( logElement != null ) && ( logElement.size() > 0 ) )
    {
      lastLog = Integer.valueOf( (String) ( (XMLElement) logElement.elementAt( 0 ) ).getAttribute( "ENTRY" ) ).intValue();
    }

    // Same rule for the chat position.
    logElement = findElementByType( theElement, "LASTCHATLOG" );
    if( ( logElement != null ) && ( logElement.size() > 0 ) )
    {
      lastChatLog = Integer.valueOf( (String) ( (XMLElement) logElement.elementAt( 0 ) ).getAttribute( "ENTRY" ) ).intValue();
    }

    ShipInfo[] result = new ShipInfo[ shipList.size() ];
    shipList.copyInto( result );
    return result;
  }

  /**
   * Fetches the fleet dump and delegates the parsing to parseFleetInfo; any failure becomes
   * LoadFailedException.
   */
  public FleetInfo[] getFleetInfo() throws LoadFailedException
  {

    Vector fleetList = new Vector();
    String xml = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<dumpfleets TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );
      return parseFleetInfo( theElement );
    }
    catch( Throwable it )
    {
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }
  }

  /**
   * Builds one FleetInfo per FLEET element, taking the name, the capitalised owner, the comment,
   * the fleet number and the packed hex. A missing or non-numeric FLEETNUM or HEX throws
   * NumberFormatException out of this method.
   */
  public FleetInfo[] parseFleetInfo( XMLElement theElement ) throws NumberFormatException
  {
    Vector fleetList = new Vector();

    Vector find = findElementByType( theElement, "FLEET" );
    System.out.println( theElement );
    String[] strParams =
        {
            "NAME", "OWNER", "COMMENT" };
    String[] intParams =
        {
            "FLEETNUM", "HEX" };
    for( int i = 0; i < find.size(); i++ )
    {
      XMLElement current = (XMLElement) find.elementAt( i );
      FleetInfo newFleet = new FleetInfo();

      for( int j = 0; j < strParams.length; j++ )
      {
        switch( j )
        {
          case 0:
            newFleet.setName( (String) current.getAttribute( strParams[ j ] ) );
            break;
          case 1:
            newFleet.setRaceOwner( (String) current.getAttribute( strParams[ j ] ) );
            break;
          case 2:
            newFleet.setComment( (String) current.getAttribute( strParams[ j ] ) );
            break;
        }
      }

      for( int j = 0; j < intParams.length; j++ )
      {
        int currentParam = Integer.valueOf( (String) current.getAttribute( intParams[ j ] ) );
        switch( j )
        {
          case 0:
            // FLEETNUM comes before HEX in intParams, so the fleet number is already set when the
            // location is logged and stored.
            newFleet.setFleetNum( currentParam );
            break;
          case 1:
            System.out.println( "Fleet Num = " + newFleet.getFleetNum()
                + " name = " + newFleet.getName() + " Hexnum = "
                + currentParam );
            newFleet.setLocation( currentParam );
            break;
        }
      }

      fleetList.addElement( newFleet );
    }

    FleetInfo[] result = new FleetInfo[ fleetList.size() ];
    fleetList.copyInto( result );

    return result;

  }

  /**
   * Asks the request endpoint for log entries after lastEvent and converts the reply with the same
   * parser the push thread uses. eventVector is assigned only on success; every failure path
   * throws, so the copy below runs only with a complete result.
   */
  public FNEServerEvent[] getEventsSince( int lastEvent ) throws LoadFailedException
  {
    FNEServerEvent[] result = null;
    String xml = null;

    InputStream retriever = null;

    Vector eventVector;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( "<mlog LAST='"
                                                              + lastEvent
                                                              + "' TAG='1'/>\n" ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      xml = new String( bytes, "UTF-8" );

      eventVector = processEventXML( xml );

    }
    catch( Throwable it )
    {
      System.err.println( "xml = <" + xml + ">" );
      it.printStackTrace();
      throw new LoadFailedException( "Problem loading " + it );
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }
    result = new FNEServerEvent[ eventVector.size() ];
    eventVector.copyInto( result );
    return result;

  }

  /**
   * Converts one reply into events in two passes: first every MLOG element becomes a typed event,
   * then every CHATLOG element becomes a ChatLogEvent. So all log events come before all chat
   * events whatever their entry numbers. Any exception while building an entry leaves this method,
   * and none of the document's events are returned.
   */
  protected Vector processEventXML( String xml ) throws IOException
  {
    Vector eventVector = new Vector();

    XMLElement theElement = new XMLElement();
    theElement.parseFromReader( new StringReader( xml ) );

    System.out
        .println( "STBTMP - FNEServer.processEventXML - element is /"
            + theElement.toString() + "/" );

    Vector find = findElementByType( theElement, "MLOG" );

    System.out.println( "STBTMP - FNEServer.processEventXML - result is /"
        + find.toString() + "/" );
    String[] strParams =
        {
            "USERNAME" };
    String[] intParams =
        {
            "ENTRY" };

    for( int i = 0; i < find.size(); i++ )
    {
      XMLElement event = (XMLElement) find.elementAt( i );
      String eventText = (String) event.getAttribute( "LOG" );
      // An MLOG whose LOG and COMMENT are both missing leaves eventText null, and indexOf below
      // throws NullPointerException.
      if( eventText == null || "".equals( eventText ) )
      {
        // Fall back to the COMMENT attribute
        eventText = (String) event.getAttribute( "COMMENT" );
      }

      FNEServerEvent newEvent = null;

      // The text is split at the first space into a type word and the rest; "MOVE 12 C" gives type
      // "MOVE" and params "12 C", while "NEXT" with no space gives type "NEXT" and params "".
      int firstSpace = eventText.indexOf( ' ' );
      String eventType = null;
      String params = null;

      if( firstSpace < 0 )
      {
        // We have no parameters, so fake it.
        eventType = eventText;
        params = "";
      }
      else
      {
        eventType = eventText.substring( 0, firstSpace );
        params = eventText.substring( firstSpace + 1 );
      }
      newEvent = null;

      System.out.println( "STBTMP - FNEServer.processEventXML - eventType is /"
          + eventType.toString() + "/" );
      System.out.println( "STBTMP - FNEServer.processEventXML - params is /"
          + params.toString() + "/" );

      // The type word chooses the event class, and each constructor parses params at once, so
      // malformed params throw here; unrecognised words keep their raw params in
      // FNEServerUnknownEvent.
      if( "MOVE".equals( eventType ) )
      {
        newEvent = new MovementEvent( eventType, params );
      }
      else if( "STRATMOVE".equals( eventType ) )
      {
        newEvent = new StrategicMovementEvent( eventType, params );
      }
      else if( "COMMENT".equals( eventType ) )
      {
        newEvent = new SetCommentEvent( eventType, params );
      }
      else if( "RENAME".equals( eventType ) )
      {
        newEvent = new RenameFleetEvent( eventType, params );
      }
      else if( "SPLIT".equals( eventType ) )
      {
        newEvent = new SplitFleetEvent( eventType, params );
      }
      else if( "CHANGEFLEET".equals( eventType ) )
      {
        newEvent = new ChangeFleetEvent( eventType, params );
      }
      else if( "ADD".equals( eventType ) )
      {
        newEvent = new AddShipEvent( eventType, params );
      }
      else if( "MERGE".equals( eventType ) )
      {
        newEvent = new MergeFleetEvent( eventType, params );
      }
      else if( "DESTROY".equals( eventType ) )
      {
        newEvent = new DestroyShipEvent( eventType, params );
      }
      else if( "REPAIR".equals( eventType ) )
      {
        newEvent = new RepairShipEvent( eventType, params );
      }
      else if( "CRIPPLE".equals( eventType ) )
      {
        newEvent = new CrippleShipEvent( eventType, params );
      }
      else if( "OWNER".equals( eventType ) )
      {
        newEvent = new SetHexOwnershipEvent( eventType, params );
      }

      else
      {
        newEvent = new FNEServerUnknownEvent( eventType, params );
      }

      for( int j = 0; j < strParams.length; j++ )
      {
        switch( j )
        {
          case 0:
            // setUsername trims its argument, so a missing USERNAME attribute throws
            // NullPointerException.
            newEvent.setUsername( (String) event.getAttribute( strParams[ j ] ) );
            break;
          case 1:
            newEvent.setTimestamp( new Date( (String) event.getAttribute( strParams[ j ] ) ) );
            break;
        }
      }

      for( int j = 0; j < intParams.length; j++ )
      {
        int currentParam = Integer.valueOf( (String) event.getAttribute( intParams[ j ] ) );
        switch( j )
        {
          case 0:
            // Log entries record ENTRY as entryNum; chat entries below store it as their chat
            // number instead and leave entryNum at 0.
            newEvent.setEntryNum( currentParam );
            break;
        }
      }

      eventVector.addElement( newEvent );
    }
    // Chat lines carry their whole text in COMMENT and are not split by type word.
    find = findElementByType( theElement, "CHATLOG" );

    for( int i = 0; i < find.size(); i++ )
    {
      XMLElement event = (XMLElement) find.elementAt( i );
      String eventText = (String) event.getAttribute( "COMMENT" );

      FNEServerEvent newEvent = null;

      newEvent = new ChatLogEvent( "CHATLOG", eventText );

      for( int j = 0; j < strParams.length; j++ )
      {
        switch( j )
        {
          case 0:
            newEvent.setUsername( (String) event.getAttribute( strParams[ j ] ) );
            break;
          case 1:
            newEvent.setTimestamp( new Date( (String) event.getAttribute( strParams[ j ] ) ) );
            break;
        }
      }

      for( int j = 0; j < intParams.length; j++ )
      {
        int currentParam = Integer.valueOf( (String) event.getAttribute( intParams[ j ] ) );
        switch( j )
        {
          case 0:
            ( (ChatLogEvent) newEvent ).setChatEntryNum( currentParam );
            break;
        }
      }

      eventVector.addElement( newEvent );
    }
    return eventVector;
  }

  /**
   * Scratch buffer used only to drain replies in submitRequest; its contents are never read, so
   * sharing it between instances and threads only ever overwrites discarded bytes.
   */
  static byte[] bytes = new byte[ 4000 ];

  /**
   * Returns the reply unread; the caller must read and close it.
   */
  public InputStream submitRequestStream( String request ) throws IOException
  {
    return new BufferedInputStream( HttpPost.post( requestURL,
                                                   getRequest( request ) ) );
  }

  /**
   * Posts the request and reads the reply to its end without looking at it. True means only that
   * the exchange finished without an exception, not that the server accepted the command; any
   * failure returns false with nothing printed.
   */
  public boolean submitRequest( String request )
  {
    boolean result = false;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( request ) ) );

      while( retriever.read( bytes ) > 0 )
      {
        // Do nothing
      }
      result = true;
    }
    catch( Throwable it )
    {
      // Do nothing
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    return result;
  }

  /**
   * Returns the chomped text content of the first SUCCESS element in the reply, or null when the
   * reply has no such element or anything fails; errors are swallowed.
   */
  public String submitRequestSingleString( String request )
  {
    String result = null;

    InputStream retriever = null;

    try
    {
      retriever = new BufferedInputStream( HttpPost.post( requestURL,
                                                          getRequest( request ) ) );

      byte[] bytes = StreamUtil.grabBytes( retriever );
      String xml = new String( bytes, "UTF-8" );

      System.out.println( "result xml =" + xml );
      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new StringReader( xml ) );

      Vector find = findElementByType( theElement, "SUCCESS" );
      if( find != null && find.size() != 0 )
      {
        result = Util.chomp( ( (XMLElement) find.elementAt( 0 ) ).getContent() );
      }
    }
    catch( Throwable it )
    {
      // Do nothing
    }
    finally
    {
      try
      {
        if( retriever != null )
        {
          retriever.close();
        }
      }
      catch( Throwable ignore )
      {
      }
    }

    return result;
  }

  /**
   * Shorthand for a ship command with no extra attribute.
   */
  public boolean submitShipRequest( int[] toCrippleArray, String command )
  {
    return submitShipRequest( toCrippleArray, command, null );
  }

  /**
   * Ship commands are id-list commands whose child elements are named SHIP.
   */
  public boolean submitShipRequest( int[] toCrippleArray, String command,
                                    String extraParam )
  {
    return submitIdsRequest( toCrippleArray, command, extraParam, "SHIP" );
  }

  /**
   * Builds an id-list command. With ids {4, 9}, command "MERGEFLEETS", extraParam "FLEET='2'" and
   * idString "FLEET" it sends "<MERGEFLEETS FLEET='2' TAG='1'><FLEET ID='4'/><FLEET
   * ID='9'/></MERGEFLEETS>". extraParam is inserted as given, so it must already be a complete
   * attribute; an empty array gives a command with no children.
   */
  public boolean submitIdsRequest( int[] ids, String command, String extraParam, String idString )
  {

    StringBuffer request = new StringBuffer();
    request.append( "<" );
    request.append( command );
    if( extraParam != null )
    {
      request.append( " " );
      request.append( extraParam );
    }
    request.append( " TAG='1'>" );
    for( int i = 0; i < ids.length; i++ )
    {
      request.append( "<" );
      request.append( idString );
      request.append( " ID='" );
      request.append( ids[ i ] );
      request.append( "'/>" );
    }
    request.append( "</" );
    request.append( command );
    request.append( ">" );

    return submitRequest( request.toString() );
  }

  /**
   * The ship commands below differ only in the element name; each returns submitRequest's success
   * flag.
   */
  public boolean crippleShips( int[] toCrippleArray )
  {
    return submitShipRequest( toCrippleArray, "CRIPPLESHIPS" );
  }

  public boolean repairShips( int[] toCrippleArray )
  {
    return submitShipRequest( toCrippleArray, "REPAIRSHIPS" );
  }

  public boolean destroyShips( int[] toCrippleArray )
  {
    return submitShipRequest( toCrippleArray, "DESTROYSHIPS" );
  }

  public boolean mothballShips( int[] toCrippleArray )
  {
    return submitShipRequest( toCrippleArray, "MOTHBALLSHIPS" );
  }

  public boolean activateShips( int[] toCrippleArray )
  {
    return submitShipRequest( toCrippleArray, "ACTIVATESHIPS" );
  }

  public boolean deactivateShips( int[] toCrippleArray )
  {
    return submitShipRequest( toCrippleArray, "DEACTIVATESHIPS" );
  }

  /**
   * The target fleet travels as a FLEET attribute on the REASSIGNSHIPS element.
   */
  public boolean reassignShipsToFleet( int[] shipsToMerge, int fleetNum )
  {
    return submitShipRequest( shipsToMerge, "REASSIGNSHIPS", "FLEET='" + fleetNum + "'" );
  }

  /**
   * Fleets are listed as FLEET children and the receiving fleet as the FLEET attribute.
   */
  public boolean mergeFleetsInto( int[] fleetsToMerge, int intoFleet )
  {
    return submitIdsRequest( fleetsToMerge, "MERGEFLEETS", "FLEET='" + intoFleet + "'", "FLEET" );
  }

  /**
   * The system name is placed inside single quotes as given.
   */
  public boolean changeSystemForFleet( int[] fleetsToMove, String systemName )
  {
    return submitIdsRequest( fleetsToMove, "CHANGESYSTEM", "SYSTEM='" + systemName + "'", "FLEET" );
  }

  /**
   * The new name is sent in a lowercase name attribute, unlike the uppercase attributes elsewhere.
   */
  public boolean renameFleet( int fleetToRename, String newName )
  {
    return submitRequest( "<RENAMEFLEET ID='" + fleetToRename
        + "' name='" + escape( newName ) + "' TAG='1'/>\n" );
  }

  /**
   * The comment commands below send the text, escaped, as element content, not as an attribute,
   * with the target id in ID.
   */
  public boolean changeFleetComment( int fleetToChangeComment,
                                     String newComment )
  {
    return submitRequest( "<FLEETCOMMENT ID='" + fleetToChangeComment
        + "' TAG='1'>" + escape( newComment ) + "</FLEETCOMMENT>\n" );
  }

  public boolean changeShipComment( int shipToChangeComment, String newComment )
  {
    return submitRequest( "<SHIPCOMMENT ID='" + shipToChangeComment
        + "' TAG='1'>" + escape( newComment ) + "</SHIPCOMMENT>\n" );
  }

  public boolean changeGroupComment( int groupToChangeComment,
                                     String newComment )
  {
    return submitRequest( "<GROUPCOMMENT ID='" + groupToChangeComment
        + "' TAG='1'>" + escape( newComment ) + "</GROUPCOMMENT>\n" );
  }

  public boolean changeBaseComment( int baseToChangeComment, String newComment )
  {
    return submitRequest( "<BASECOMMENT ID='" + baseToChangeComment
        + "' TAG='1'>" + escape( newComment ) + "</BASECOMMENT>\n" );
  }

  public boolean changePlanetComment( int planetToChangeComment,
                                      String newComment )
  {
    return submitRequest( "<PLANETCOMMENT ID='" + planetToChangeComment
        + "' TAG='1'>" + escape( newComment ) + "</PLANETCOMMENT>\n" );
  }

  /**
   * Phase commands carry no arguments beyond the tag.
   */
  public boolean nextPhase()
  {
    return submitRequest( "<NEXTPHASE TAG='1'/>\n" );
  }

  public boolean previousPhase()
  {
    return submitRequest( "<PREVPHASE TAG='1'/>\n" );
  }

  /**
   * Tactical move of one hex: dir 2 is sent as "C", the same letter MovementEvent turns back into
   * index 2.
   */
  public boolean moveFleet( int fleet, int dir )
  {
    return submitRequest( "<move ID='" + fleet
        + "' DIR='" + moveDir[ dir ]
        + "' TAG='1'/>\n" );

  }

  /**
   * Strategic move to a packed hex: x 12 and y 7 are sent as 1207. y must stay below 100, or the /
   * 100 and % 100 used when decoding would give a different location.
   */
  public boolean moveFleet( int fleet, BoardLocation loc )
  {
    return submitRequest( "<stratmove ID='" + fleet
        + "' HEX='" + ( 100 * loc.x + loc.y )
        + "' TAG='1'/>\n" );

  }

  /**
   * Asks the server for a new fleet and returns the id found in the SUCCESS reply, or -1 when no
   * SUCCESS came back. Null name or system are sent as empty strings and the race is lower-cased
   * (a null race throws NullPointerException); a SUCCESS text that is not a number throws
   * NumberFormatException to the caller.
   */
  public int createFleet( String race, String name, BoardLocation loc,
                          String system )
  {
    int hex = ( 100 * loc.x + loc.y );

    if( name == null )
    {
      name = "";
    }
    if( system == null )
    {
      system = "";
    }

    String result = submitRequestSingleString( "<CREATEFLEET OWNER='"
        + race.toLowerCase() + "' HEX='" + hex + "' NAME='"
        + escape( name ) + "' SYSTEM='" + system + "' TAG='1'/>\n" );

    if( result == null )
    {
      return -1;
    }
    else
    {
      return Integer.valueOf( result.trim() );
    }
  }

  /**
   * The chat text is sent, escaped, as the CHAT element's content.
   */
  public boolean sendMessage( String msg )
  {
    return submitRequest( "<CHAT TAG='1'>" + escape( msg ) + "</CHAT>\n" );
  }

  /**
   * Escapes user text for a request, & first as in login; the apostrophe is escaped too because
   * attributes are single-quoted. For example "Kirk's a<b&c" becomes "Kirk&apos;s a&lt;b&amp;c".
   */
  private static String escape( String text )
  {
    text = Util.replaceString( text, "&", "&amp;" );
    text = Util.replaceString( text, "<", "&lt;" );
    text = Util.replaceString( text, ">", "&gt;" );
    return Util.replaceString( text, "'", "&apos;" );
  }

  /**
   * The hex is packed the same way as in moveFleet, and the race is lower-cased before sending.
   */
  public boolean captureHex( BoardLocation loc, String race )
  {
    int hex = ( 100 * loc.x + loc.y );

    return submitRequest( "<CAPTUREHEX OWNER='"
        + race.toLowerCase() + "' HEX='" + hex + "' TAG='1'/>\n" );
  }

  /**
   * Capture is addressed by planet id rather than by hex.
   */
  public boolean capturePlanet( int planetId, String race )
  {
    return submitRequest( "<CAPTUREPLANET OWNER='"
        + race.toLowerCase() + "' PLANET='" + planetId + "' TAG='1'/>\n" );
  }

  /**
   * Collects every element whose name equals type exactly (case-sensitive) in depth-first
   * pre-order, so results follow document order and the parent itself is included when it matches.
   * It never returns null; no match gives an empty Vector.
   */
  protected static Vector findElementByType( XMLElement parent, String type )
  {
    Vector result = new Vector();
    findElementByType( parent, type, result );
    return result;
  }

  /**
   * Recursion depth equals the nesting depth of the reply; each matching element is added before
   * any of its descendants.
   */
  protected static void findElementByType( XMLElement parent, String type,
                                           Vector result )
  {
    Enumeration children = parent.enumerateChildren();

    if( type.equals( parent.getName() ) )
    {
      result.addElement( parent );
    }

    while( children.hasMoreElements() )
    {
      findElementByType( (XMLElement) children.nextElement(), type,
                         result );
    }
  }

  /**
   * Callbacks run on the QueueThread while the listener lock is held, one event at a time.
   */
  public static interface FNEServerListener
  {
    public void processEvent( FNEServerEvent event );
  }

  /**
   * Common part of every log and chat event: the type word it was created from, the sender, and
   * the entry number used for ordering.
   */
  public static class FNEServerEvent
  {

    String username;
    Date timestamp;
    int entryNum;

    String type;

    public FNEServerEvent( String newType )
    {
      type = newType;
    }

    public String getUsername()
    {
      return username;
    }

    /**
     * The name is trimmed on the way in, so a null argument throws NullPointerException.
     */
    public void setUsername( String username )
    {
      this.username = username.trim();
    }

    public Date getTimestamp()
    {
      return timestamp;
    }

    public void setTimestamp( Date timestamp )
    {
      this.timestamp = timestamp;
    }

    public int getEntryNum()
    {
      return entryNum;
    }

    public void setEntryNum( int entryNum )
    {
      this.entryNum = entryNum;
    }

    public String getType()
    {
      return type;
    }

  }

  /**
   * Keeps the unparsed text after the type word for log entries whose type is not recognised.
   */
  public static class FNEServerUnknownEvent extends FNEServerEvent
  {

    String params;

    public FNEServerUnknownEvent( String type, String params )
    {
      super( type );
      this.params = params;
    }

    public String getParams()
    {
      return params;
    }

  }

  /**
   * Chat entries keep their whole text as comment and their own chat entry number, separate from
   * entryNum.
   */
  public static class ChatLogEvent extends FNEServerEvent
  {

    String comment;

    int chatLogEntryNum;

    public ChatLogEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    protected void processParams( String parms )
    {
      comment = parms;
    }

    public String getComment()
    {
      return comment;
    }

    public int getChatEntryNum()
    {
      return chatLogEntryNum;
    }

    public void setChatEntryNum( int entryNum )
    {
      this.chatLogEntryNum = entryNum;
    }

  }

  /**
   * Same letters and order as moveDir; a letter's position in this array is the direction index.
   */
  static final String[] dirs = new String[]
      { "A", "B", "C", "D", "E", "F" };

  /**
   * Tactical one-hex move of a fleet, parsed from params such as "12 C".
   */
  public static class MovementEvent extends FNEServerEvent
  {

    int fleetId;
    int direction;

    public MovementEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * "12 C" gives fleetId 12 and direction 2; only the single character after the first space is
     * read, and a letter outside A to F leaves direction at 0, the same value as "A". With nothing
     * after the space, substring throws StringIndexOutOfBoundsException.
     */
    protected void processParams( String parms )
    {
      int firstSpace = parms.indexOf( ' ' );
      if( firstSpace < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No space found" );
      }
      fleetId = Integer.valueOf( parms.substring( 0, firstSpace ) );

      String dirText = parms.substring( firstSpace + 1, firstSpace + 2 );
      for( int i = 0; i < dirs.length; i++ )
      {
        if( dirText.equals( dirs[ i ] ) )
        {
          direction = i;
          break;
        }
      }

    }

    public int getFleetId()
    {
      return fleetId;
    }

    public int getDirection()
    {
      return direction;
    }

  }

  /**
   * Strategic move of a fleet to a packed hex, parsed from params such as "12 1207".
   */
  public static class StrategicMovementEvent extends FNEServerEvent
  {

    int fleetId;
    BoardLocation location;

    public StrategicMovementEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * "12 1207" gives fleetId 12 and location column 12, row 7; the hex must be a plain integer
     * with nothing after it.
     */
    protected void processParams( String parms )
    {
      int firstSpace = parms.indexOf( ' ' );
      if( firstSpace < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No space found" );
      }
      fleetId = Integer.valueOf( parms.substring( 0, firstSpace ) );

      int hex = Integer.valueOf( parms.substring( firstSpace + 1 ) );
      location = new BoardLocation( hex / 100, hex % 100 );
    }

    public int getFleetId()
    {
      return fleetId;
    }

    public BoardLocation getLocation()
    {
      return location;
    }
  }

  /**
   * Comment change on a fleet, parsed from params such as "(5) 'hold here'".
   */
  public static class SetCommentEvent extends FNEServerEvent
  {

    int fleetId;
    String comment;

    public SetCommentEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * The id lies between the first '(' and the first ')', the comment between the first and the
     * last single quote, so quotes inside the comment are kept: "(5) 'don't move'" gives 5 and
     * "don't move". With no quote at all, substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    protected void processParams( String parms )
    {
      int firstParen = parms.indexOf( '(' );
      int lastParen = parms.indexOf( ')' );
      if( firstParen < 0 || lastParen < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }
      fleetId = Integer.valueOf( parms.substring( firstParen + 1,
                                                  lastParen ) );

      int firstQuote = parms.indexOf( '\'' );
      comment = parms.substring( firstQuote + 1, parms.lastIndexOf( '\'' ) );

    }

    public int getFleetId()
    {
      return fleetId;
    }

    public String getComment()
    {
      return comment;
    }

  }

  /**
   * Fleet rename, parsed from params such as "7 'Home' 'guard'".
   */
  public static class RenameFleetEvent extends FNEServerEvent
  {

    int fleetId;
    String renameName;
    String renameComment;

    public RenameFleetEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * The id is the text before the first space; the comment is the last quoted pair and the name
     * the first, so "7 'Home' 'guard'" gives name "Home" and comment "guard". With only one quoted
     * pair both fields get the same text, and an apostrophe inside either value shifts the
     * boundaries.
     */
    protected void processParams( String parms )
    {
      int firstSpace = parms.indexOf( ' ' );
      if( firstSpace < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No space found" );
      }
      fleetId = Integer.valueOf( parms.substring( 0, firstSpace ) );

      int lastQuote = parms.lastIndexOf( '\'' );
      if( lastQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }
      int firstQuote = parms.lastIndexOf( '\'', lastQuote - 1 );
      if( firstQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }

      renameComment = parms.substring( firstQuote + 1, lastQuote );

      firstQuote = parms.indexOf( '\'' );
      if( firstQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }

      lastQuote = parms.indexOf( '\'', firstQuote + 1 );
      if( lastQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }

      renameName = parms.substring( firstQuote + 1, lastQuote );

    }

    public int getFleetId()
    {
      return fleetId;
    }

    public String getRenameName()
    {
      return renameName;
    }

    public String getRenameComment()
    {
      return renameComment;
    }
  }

  /**
   * Fleet split, parsed from params such as "3 8 'Raid' 'note'".
   */
  public static class SplitFleetEvent extends FNEServerEvent
  {

    int fleetId;
    int createFleetId;
    String createName;
    String createComment;

    public SplitFleetEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * "3 8 'Raid' 'note'" gives fleetId 3, createFleetId 8, name "Raid" (first quoted pair) and
     * comment "note" (last quoted pair). If there is no second space, spaceAfter is -1 and the
     * substring throws before the quotes are checked.
     */
    protected void processParams( String parms )
    {
      int firstSpace = parms.indexOf( ' ' );
      if( firstSpace < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No space found" );
      }
      fleetId = Integer.valueOf( parms.substring( 0, firstSpace ) );

      int spaceAfter = parms.indexOf( ' ', firstSpace + 1 );
      createFleetId = Integer.valueOf( parms.substring( firstSpace + 1,
                                                        spaceAfter ) );

      int firstQuote = parms.indexOf( '\'' );
      if( firstQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }

      int lastQuote = parms.indexOf( '\'', firstQuote + 1 );
      if( lastQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }

      createName = parms.substring( firstQuote + 1, lastQuote );

      lastQuote = parms.lastIndexOf( '\'' );
      if( lastQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }

      firstQuote = parms.lastIndexOf( '\'', lastQuote - 1 );
      if( firstQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No paranthese" );
      }

      createComment = parms.substring( firstQuote + 1, lastQuote );

    }

    public int getFleetId()
    {
      return fleetId;
    }

    public int getCreateFleetId()
    {
      return createFleetId;
    }

    public String getCreateName()
    {
      return createName;
    }

    public String getCreateComment()
    {
      return createComment;
    }

  }

  /**
   * Ships moved into a fleet, parsed from params such as "4 10,11,12".
   */
  public static class ChangeFleetEvent extends FNEServerEvent
  {

    int fleetId;
    int[] shipIds;

    public ChangeFleetEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * "4 10,11,12" gives fleetId 4 and shipIds {10, 11, 12}. Each comma-separated piece must parse
     * as an integer, and the array keeps the order of the list.
     */
    protected void processParams( String parms )
    {
      int firstSpace = parms.indexOf( ' ' );
      if( firstSpace < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No space found" );
      }
      fleetId = Integer.valueOf( parms.substring( 0, firstSpace ) );

      Vector ids = StringSplitter.splitString( parms.substring( firstSpace + 1 ),
                                               "," );
      Vector esShips = new Vector();
      for( int i = 0; i < ids.size(); i++ )
      {
        esShips.addElement( Integer.valueOf( (String) ids.elementAt( i ) ) );
      }
      shipIds = new int[ ids.size() ];
      for( int i = 0; i < esShips.size(); i++ )
      {
        shipIds[ i ] = ( (Integer) esShips.elementAt( i ) ).intValue();
      }

    }

    public int getFleetId()
    {
      return fleetId;
    }

    public int[] getShipIds()
    {
      return shipIds;
    }

  }

  /**
   * New ship, parsed from params such as "lyran 42 L-CA 5 'new'".
   */
  public static class AddShipEvent extends FNEServerEvent
  {

    String shipType;
    String ownerRace;
    int shipId;
    int fleetId;
    String comment;

    public AddShipEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * The comment is everything between the first and the last single quote; the other fields come
     * from fixed space-separated positions: 0 owner race (capitalised), 1 ship id, 2 ship type, 3
     * fleet id. "lyran 42 L-CA 5 'new'" gives "Lyran", 42, "L-CA", 5, "new". Fewer than four
     * tokens throws ArrayIndexOutOfBoundsException.
     */
    protected void processParams( String parms )
    {

      int firstQuote = parms.indexOf( '\'' );
      int lastQuote = parms.lastIndexOf( '\'' );
      if( firstQuote < 0 || lastQuote < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No quote" );
      }

      comment = parms.substring( firstQuote + 1, lastQuote );

      Vector ids = StringSplitter.splitString( parms, " " );
      ownerRace = capitalize( (String) ids.elementAt( 0 ) );
      shipType = (String) ids.elementAt( 2 );
      shipId = Integer.valueOf( (String) ids.elementAt( 1 ) );
      fleetId = Integer.valueOf( (String) ids.elementAt( 3 ) );
    }

    public String getShipType()
    {
      return shipType;
    }

    public String getOwnerRace()
    {
      return ownerRace;
    }

    public int getShipId()
    {
      return shipId;
    }

    public int getFleetId()
    {
      return fleetId;
    }

    public String getComment()
    {
      return comment;
    }

  }

  /**
   * Fleets merged into one, parsed from params such as "2 5,6".
   */
  public static class MergeFleetEvent extends FNEServerEvent
  {

    int mergeIntofleetId;
    int[] fleetIds;

    public MergeFleetEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * "2 5,6" gives mergeIntofleetId 2 and fleetIds {5, 6}; the receiving fleet comes first, then
     * the comma-separated list.
     */
    protected void processParams( String parms )
    {
      int firstSpace = parms.indexOf( ' ' );
      if( firstSpace < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No space found" );
      }
      mergeIntofleetId = Integer.valueOf( parms.substring( 0, firstSpace ) );

      Vector ids = StringSplitter.splitString( parms.substring( firstSpace + 1 ),
                                               "," );
      Vector esShips = new Vector();
      for( int i = 0; i < ids.size(); i++ )
      {
        esShips.addElement( Integer.valueOf( (String) ids.elementAt( i ) ) );
      }
      fleetIds = new int[ ids.size() ];
      for( int i = 0; i < esShips.size(); i++ )
      {
        fleetIds[ i ] = ( (Integer) esShips.elementAt( i ) ).intValue();
      }

    }

    public int getMergeIntofleetId()
    {
      return mergeIntofleetId;
    }

    public int[] getFleetIds()
    {
      return fleetIds;
    }

  }

  /**
   * The three ship-status events below carry only a ship id.
   */
  public static class DestroyShipEvent extends FNEServerEvent
  {

    int shipId;

    public DestroyShipEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * The whole params text must be the id: "17" gives 17, while "17 x" or "" throws
     * NumberFormatException.
     */
    protected void processParams( String parms )
    {
      shipId = Integer.valueOf( parms );
    }

    public int getShipId()
    {
      return shipId;
    }

  }

  public static class RepairShipEvent extends FNEServerEvent
  {

    int shipId;

    public RepairShipEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * Same rule as for destroy: params is exactly one integer.
     */
    protected void processParams( String parms )
    {
      shipId = Integer.valueOf( parms );
    }

    public int getShipId()
    {
      return shipId;
    }

  }

  public static class CrippleShipEvent extends FNEServerEvent
  {

    int shipId;

    public CrippleShipEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * Same rule as for destroy: params is exactly one integer.
     */
    protected void processParams( String parms )
    {
      shipId = Integer.valueOf( parms );
    }

    public int getShipId()
    {
      return shipId;
    }

  }

  /**
   * Change of hex owner, parsed from params such as "1207 lyran".
   */
  public static class SetHexOwnershipEvent extends FNEServerEvent
  {

    BoardLocation location;
    String race;

    public SetHexOwnershipEvent( String type, String params )
    {
      super( type );
      processParams( params );
    }

    /**
     * "1207 lyran" gives location column 12, row 7 and race "Lyran"; everything after the first
     * space is taken as the race name.
     */
    protected void processParams( String parms )
    {
      int firstSpace = parms.indexOf( ' ' );
      if( firstSpace < 0 )
      {
        throw new IllegalArgumentException(
                                            "Missing Parameter. No space found" );
      }

      int hex = Integer.valueOf( parms.substring( 0, firstSpace ) );
      location = new BoardLocation( hex / 100, hex % 100 );
      race = capitalize( parms.substring( firstSpace + 1 ) );
    }

    public BoardLocation getLocation()
    {
      return location;
    }

    public String getRace()
    {
      return race;
    }
  }

  /**
   * One race from the race dump; its abbreviation is the letter SITEntry.parseShipType matches
   * ship types against.
   */
  public static class RaceInfo
  {
    BoardLocation shipYardLocation;
    double eps;
    String side;
    String race;
    String abbreviation;

    public BoardLocation getShipYardLocation()
    {
      return shipYardLocation;
    }

    public void setShipYardLocation( BoardLocation location )
    {
      this.shipYardLocation = location;
    }

    /**
     * Unpacks the shipyard hex: 1207 becomes column 12, row 7.
     */
    public void setShipYardLocation( int hex )
    {
      int x = hex / 100;
      int y = hex % 100;
      this.shipYardLocation = new BoardLocation( x, y );
    }

    public String getRace()
    {
      return race;
    }

    /**
     * Stored capitalised, so SIT rows resolved through this record get the normalised name.
     */
    public void setRace( String race )
    {
      this.race = capitalize( race );
    }

    public String getAbbreviation()
    {
      return abbreviation;
    }

    public void setAbbreviation( String abbreviation )
    {
      this.abbreviation = abbreviation;
    }

    public String getSide()
    {
      return side;
    }

    public void setSide( String side )
    {
      this.side = side;
    }

    public double getEPs()
    {
      return eps;
    }

    public void setEPs( double eps )
    {
      this.eps = eps;
    }

  }

  /**
   * One row of the ship information table, filled column by column by the parse methods and then
   * checked by isValid. The full and crippled factors are parsed separately from their own
   * columns.
   */
  public static class SITEntry
  {

    String race;

    public String getRace()
    {
      return race;
    }

    String designation;

    public String getDesignation()
    {
      return designation;
    }

    /**
     * Sticky error flag: once any parser sets it, nothing clears it and isValid rejects the row.
     */
    boolean ranIntoError = false;

    /**
     * Narrowed from the CR column by shortValue.
     */
    short command;

    int movementPoints;
    float cost;

    public short getCommand()
    {
      return command;
    }

    SITFactor full = new SITFactor();

    public SITFactor getFullFactor()
    {
      return full;
    }

    SITFactor crippled = new SITFactor();

    public SITFactor getCrippledFactor()
    {
      return crippled;
    }

    boolean isBase = false;

    public boolean isBase()
    {
      return isBase;
    }

    boolean isPF = false;

    public boolean isPF()
    {
      return isPF;
    }

    boolean isAuxilliary = false;

    public boolean isAuxilliary()
    {
      return isAuxilliary;
    }

    boolean isPod = false;

    public boolean isPod()
    {
      return isPod;
    }

    /**
     * Starts true, and the code here never sets it to false.
     */
    boolean isShip = true;

    public boolean isShip()
    {
      return isShip;
    }

    /**
     * Rejects a row that hit any parse error or that never resolved both a race and a designation;
     * the second case is also logged.
     */
    public boolean isValid()
    {
      if( ranIntoError )
      {
        return false;
      }
      else if( race == null || designation == null )
      {
        System.err.println( "SIT Missing Race or Designation" );
        return false;
      }
      return true;
    }

    /**
     * The first character is the race letter and the designation starts at index 2, skipping the
     * separator: "L-CA" gives letter "L" and designation "CA". The letter is compared with every
     * race abbreviation and the last match wins. A string of length 1 makes substring(2) throw,
     * and the caller skips the row.
     */
    public void parseShipType( String string, RaceInfo[] raceData )
    {

      race = null;
      if( string == null )
      {
        System.err.println( "There is no ShipType" );
        ranIntoError = true;
        return;
      }

      String letter = string.substring( 0, 1 );
      designation = string.substring( 2 );

      for( int i = 0; i < raceData.length; i++ )
      {
        if( raceData[ i ].getAbbreviation().equals( letter ) )
        {
          race = raceData[ i ].getRace();
        }
      }

      if( race == null )
      {
        System.err.println( "ERROR PARSING SIT DESIGNATION:" + string );
        ranIntoError = true;
      }

    }

    /**
     * A non-number, including a missing column, sets the error flag. The value is narrowed with
     * shortValue, so 70000 would be stored as 4464.
     */
    public void parseCR( String string )
    {
      try
      {
        command = Integer.valueOf( string ).shortValue();
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny CR:" + string );
      }
    }

    /**
     * Same error handling as parseCR, but the value keeps its full int range.
     */
    public void parseMP( String string )
    {
      try
      {
        movementPoints = Integer.valueOf( string );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny MP:" + string );
      }
    }

    /**
     * Class codes: "t" marks a pod, "S" and a single space mark an auxiliary, "P" a PF, "B" a
     * base, "N" a ship; "X", "F" and "C" are accepted with no flag. Any other code sets the error
     * flag, and a null column throws NullPointerException out to the caller.
     */
    public void parseClass( String string )
    {
      if( string.equals( "X" ) )
      {
      }
      else if( string.equals( "t" ) )
      {
        isPod = true;
      }
      else if( string.equals( "S" ) )
      {
        isAuxilliary = true;
      }
      else if( string.equals( "P" ) )
      {
        isPF = true;
      }
      else if( string.equals( "F" ) )
      {
      }
      else if( string.equals( "B" ) )
      {
        isBase = true;
      }
      else if( string.equals( " " ) )
      {
        isAuxilliary = true;
      }
      else if( string.equals( "C" ) )
      {
      }
      else if( string.equals( "N" ) )
      {
        isShip = true;
      }
      else
      {
        System.err.println( "Unable to determine SIT class:" + string );
        ranIntoError = true;
      }
    }

    /**
     * Float.valueOf throws NullPointerException rather than NumberFormatException on a missing
     * column, so that case escapes this catch and the caller skips the row.
     */
    public void parseCost( String string )
    {
      try
      {
        cost = Float.valueOf( string );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny Cost:" + string );
      }
    }

    /**
     * The attack, defense and fighter parsers below all follow parseCR's pattern, writing either
     * the full or the crippled factor.
     */
    public void parseAttack( String string )
    {
      try
      {
        full.setAttack( Integer.valueOf( string ).shortValue() );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny Attack:" + string );
      }
    }

    public void parseCrippledAttack( String string )
    {
      try
      {
        crippled.setAttack( Integer.valueOf( string ).shortValue() );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny Crippled Attack:"
            + string );
      }
    }

    public void parseDefense( String string )
    {
      try
      {
        full.setDefense( Integer.valueOf( string ).shortValue() );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny Defense:" + string );
      }
    }

    public void parseCrippledDefense( String string )
    {
      try
      {
        crippled.setDefense( Integer.valueOf( string ).shortValue() );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny Crippled Defense:"
            + string );
      }
    }

    /**
     * Fighters may be fractional, so they are parsed as a float.
     */
    public void parseFighters( String string )
    {
      try
      {
        full.setFighters( Float.valueOf( string ).floatValue() );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny Fighters:" + string );
      }
    }

    public void parseCrippledFighters( String string )
    {
      try
      {
        crippled.setFighters( Float.valueOf( string ).floatValue() );
      }
      catch( NumberFormatException e )
      {
        ranIntoError = true;
        System.err.println( "SIT encountered a funny Crippled Fighters:"
            + string );
      }
    }

    /**
     * The exact text "not setup" marks the row as a pod and skips character parsing; anything else
     * is decoded character by character, and an unknown character sets the error flag.
     */
    public void parseSpecial( String string )
    {
      if( string.equals( "not setup" ) )
      {
        isPod = true;
      }
      else
      {
        if( full.parseSpecial( string ) )
        {
          System.err.println( "SIT encountered a funny Special:" + string );
          ranIntoError = true;
        }
      }

    }

    /**
     * The crippled column goes straight to the character decoder, without parseSpecial's "not
     * setup" check.
     */
    public void parseCrippledSpecial( String string )
    {
      if( crippled.parseSpecial( string ) )
      {
        System.err.println( "SIT encountered a funny Crippled Special:"
            + string );
        ranIntoError = true;
      }
    }

  }

  /**
   * Counters and flags decoded from one special-abilities string; the full and crippled columns of
   * a row each have their own instance.
   */
  public static class SITFactor
  {

    short attack = 0;

    public short getAttack()
    {
      return attack;
    }

    public void setAttack( short attack )
    {
      this.attack = attack;
    }

    short defense = 0;

    public short getDefense()
    {
      return defense;
    }

    public void setDefense( short defense )
    {
      this.defense = defense;
    }

    float fighter = 0;

    public float getFighters()
    {
      return fighter;
    }

    public void setFighters( float fighter )
    {
      this.fighter = fighter;
    }

    short ewPoints = 0;
    boolean mauler;

    public short getEwPoints()
    {
      return ewPoints;
    }

    public boolean isMauler()
    {
      return mauler;
    }

    short stasis = 0;

    public short getStasis()
    {
      return stasis;
    }

    // b/B bad/good admiral
    short admiral = 0;
    boolean cloak = false;

    public boolean isCloak()
    {
      return cloak;
    }

    short escort = 0;

    public short escortType()
    {
      return escort;
    }

    boolean fast = false;

    public boolean isFast()
    {
      return fast;
    }

    boolean cvResupply = false;

    short gcFactor = 0;

    public short getGCFactor()
    {
      return gcFactor;
    }

    /**
     * Holds 'H' once that character has been seen, otherwise a space.
     */
    char heavyFighterType = ' ';

    public char heavyFighterType()
    {
      return heavyFighterType;
    }

    boolean penal = false;

    public boolean isPenal()
    {
      return penal;
    }

    short drones = 0;

    public short getDrones()
    {
      return drones;
    }

    boolean modular = false;

    public boolean isModular()
    {
      return modular;
    }

    // N: command adjustment
    short cmdAdjustment = 0;

    boolean xShip = false;

    boolean trueCV = false;

    public short getTug()
    {
      return tug;
    }

    short webCaster = 0;

    public short getWebCaster()
    {
      return webCaster;
    }

    short squadrons = 0;
    short tug = 0;
    boolean shock = false;

    public boolean isShock()
    {
      return shock;
    }

    boolean repair = false;
    boolean pod = false;
    short pfFlotilla = 0;

    public short getPFCapacity()
    {
      return pfFlotilla;
    }

    /**
     * Returns true if an unknown special character was found.
     */
    public boolean parseSpecial( String string )
    {
      // Reads the string one character at a time and adds to the counters: "**3E" gives 2 EW
      // points, 3 drones and 1 escort. Every digit adds its own value, so "24" means 6 drones, not
      // 24. 'b' and 'B' move admiral down and up. The first unrecognised character returns true at
      // once, with the characters before it already applied; 'v' is accepted and ignored.
      char[] chars = string.toCharArray();
      char ch;
      for( int i = 0; i < chars.length; i++ )
      {
        ch = chars[ i ];
        if( ch == '*' )
        {
          ewPoints++;
        }
        else if( ch == '+' )
        {
          mauler = true;
        }
        else if( ch >= '0' && ch <= '9' )
        {
          drones += ( ch - '0' );
        }
        else if( ch == 'A' )
        {
          stasis++;
        }
        else if( ch == 'b' )
        {
          admiral--;
        }
        else if( ch == 'B' )
        {
          admiral++;
        }
        else if( ch == 'C' )
        {
          cloak = true;
        }
        else if( ch == 'E' )
        {
          escort++;
        }
        else if( ch == 'f' )
        {
          fast = true;
        }
        else if( ch == 'F' )
        {
          cvResupply = true;
        }
        else if( ch == 'G' )
        {
          gcFactor++;
        }
        else if( ch == 'H' )
        {
          heavyFighterType = ch;
        }
        else if( ch == 'J' )
        {
          penal = true;
        }
        else if( ch == 'M' )
        {
          modular = true;
        }
        else if( ch == 'N' )
        {
          cmdAdjustment++;
        }
        else if( ch == 'P' )
        {
          pfFlotilla++;
        }
        else if( ch == 'R' )
        {
          repair = true;
        }
        else if( ch == 'S' )
        {
          shock = true;
        }
        else if( ch == 'T' )
        {
          tug++;
        }
        else if( ch == 't' )
        {
          pod = true;
        }
        else if( ch == 'V' )
        {
          trueCV = true;
          squadrons++;
        }
        else if( ch == 'v' )
        {

        }
        else if( ch == 'W' )
        {
          webCaster++;
        }
        else if( ch == 'x' )
        {
          xShip = true;
        }
        else
        {
          System.err.println( "What does the character " + ch
              + "mean in SPECIAL" );
          return true;
        }
      }
      return false;
    }

  }

  /**
   * One base from the base dump, with its type code mapped onto the base constants.
   */
  public static class BaseInfo
  {
    BoardLocation location;
    int baseId;
    int sids;
    short type;

    String ownerRace;
    String comment;

    public BoardLocation getLocation()
    {
      return location;
    }

    public void setLocation( BoardLocation location )
    {
      this.location = location;
    }

    /**
     * Unpacks a hex such as 1207 into column 12, row 7.
     */
    public void setLocation( int hex )
    {
      int x = hex / 100;
      int y = hex % 100;
      this.location = new BoardLocation( x, y );
    }

    public String getOwnerRace()
    {
      return ownerRace;
    }

    public void setOwnerRace( String ownerRace )
    {
      this.ownerRace = capitalize( ownerRace );
    }

    public String getComment()
    {
      return comment;
    }

    public void setComment( String comment )
    {
      this.comment = comment;
    }

    public int getBaseId()
    {
      return baseId;
    }

    public void setBaseId( int baseId )
    {
      this.baseId = baseId;
    }

    public int getSids()
    {
      return sids;
    }

    public void setSids( int sids )
    {
      this.sids = sids;
    }

    public short getType()
    {
      return type;
    }

    public void setType( short type )
    {
      this.type = type;
    }

    /**
     * Maps "sb", "bs", "bats" and "mb" onto the base constants; any other value, null included,
     * leaves the current type unchanged.
     */
    public void setType( String type )
    {
      if( "sb".equals( type ) )
      {
        this.type = FNEServer.STARBASE;
      }
      else if( "bs".equals( type ) )
      {
        this.type = FNEServer.BASE_STATION;
      }
      else if( "bats".equals( type ) )
      {
        this.type = FNEServer.BATTLE_STATION;
      }
      else if( "mb".equals( type ) )
      {
        this.type = FNEServer.MOBILE_BASE;
      }
    }
  }

  /**
   * One planet from the planet dump; type holds one of MINOR, MAJOR or CAPITOL.
   */
  public static class PlanetInfo
  {
    BoardLocation location;
    int planetId;
    int numOfPdus;
    int turnOfLastDevastation;
    int fighters;
    int damagePoints;
    int igce;
    int type;
    String ownerRace;

    public BoardLocation getLocation()
    {
      return location;
    }

    public void setLocation( BoardLocation location )
    {
      this.location = location;
    }

    public void setLocation( int hex )
    {
      int x = hex / 100;
      int y = hex % 100;
      this.location = new BoardLocation( x, y );
    }

    public String getOwnerRace()
    {
      return ownerRace;
    }

    public void setOwnerRace( String ownerRace )
    {
      this.ownerRace = capitalize( ownerRace );
    }

    public int getPlanetId()
    {
      return planetId;
    }

    public void setPlanetId( int planetId )
    {
      this.planetId = planetId;
    }

    public int getNumOfPdus()
    {
      return numOfPdus;
    }

    public void setNumOfPdus( int numOfPdus )
    {
      this.numOfPdus = numOfPdus;
    }

    public int getTurnOfLastDevastation()
    {
      return turnOfLastDevastation;
    }

    public void setTurnOfLastDevastation( int turnOfLastDevastation )
    {
      this.turnOfLastDevastation = turnOfLastDevastation;
    }

    public int getFighters()
    {
      return fighters;
    }

    public void setFighters( int fighters )
    {
      this.fighters = fighters;
    }

    public int getDamagePoints()
    {
      return damagePoints;
    }

    public void setDamagePoints( int damagePoints )
    {
      this.damagePoints = damagePoints;
    }

    public int getIgce()
    {
      return igce;
    }

    public void setIgce( int igce )
    {
      this.igce = igce;
    }

    public int getType()
    {
      return type;
    }

    public void setType( int type )
    {
      this.type = type;
    }

    /**
     * Unrecognised text leaves the current type, and the default 0 is MINOR.
     */
    public void setType( String type )
    {
      if( "minor".equals( type ) )
      {
        this.type = FNEServer.MINOR;
      }
      else if( "major".equals( type ) )
      {
        this.type = FNEServer.MAJOR;
      }
      else if( "capitol".equals( type ) )
      {
        this.type = FNEServer.CAPITOL;
      }
    }
  }

  /**
   * Base type codes start at 1, so a type of 0 means no recognised base type was set.
   */
  public static final short MOBILE_BASE = 1;
  public static final short BASE_STATION = 2;
  public static final short BATTLE_STATION = 3;
  public static final short STARBASE = 4;

  /**
   * Planet type codes; MINOR is 0, the same as an unset int field.
   */
  public static final int MINOR = 0;
  public static final int MAJOR = 1;
  public static final int CAPITOL = 2;

  /**
   * One game from the game list, as shown to the user by toString.
   */
  public static class GameInfo
  {
    int gameId;
    int turn;
    int phase;

    String name;
    String side1;
    String side2;
    String description;

    public int getGameId()
    {
      return gameId;
    }

    public void setGameId( int gameId )
    {
      this.gameId = gameId;
    }

    public int getTurn()
    {
      return turn;
    }

    public void setTurn( int turn )
    {
      this.turn = turn;
    }

    public int getPhase()
    {
      return phase;
    }

    public void setPhase( int phase )
    {
      this.phase = phase;
    }

    public String getName()
    {
      return name;
    }

    public void setName( String name )
    {
      this.name = name;
    }

    public String getSide1()
    {
      return side1;
    }

    public void setSide1( String side1 )
    {
      this.side1 = side1;
    }

    public String getSide2()
    {
      return side2;
    }

    public void setSide2( String side2 )
    {
      this.side2 = side2;
    }

    public String getDescription()
    {
      return description;
    }

    public void setDescription( String description )
    {
      this.description = description;
    }

    /**
     * Name "Alpha" with description "test" gives "Alpha (test)"; a null or empty description gives
     * the name alone.
     */
    public String toString()
    {
      if( getDescription() == null || getDescription().length() == 0 )
      {
        return name;
      }
      else
      {
        return name + " (" + getDescription() + ")";
      }
    }

  }

  /**
   * Ownership of one hex: the original and the current owner, both capitalised.
   */
  public static class OwnerInfo
  {
    BoardLocation location;
    String originalOwnerRace;
    String ownerRace;

    public BoardLocation getLocation()
    {
      return location;
    }

    public void setLocation( BoardLocation location )
    {
      this.location = location;
    }

    public void setLocation( int hex )
    {
      int x = hex / 100;
      int y = hex % 100;
      this.location = new BoardLocation( x, y );
    }

    public String getOriginalOwnerRace()
    {
      return originalOwnerRace;
    }

    public void setOriginalOwnerRace( String originalOwnerRace )
    {
      this.originalOwnerRace = capitalize( originalOwnerRace );
    }

    public String getOwnerRace()
    {
      return ownerRace;
    }

    public void setOwnerRace( String ownerRace )
    {
      this.ownerRace = capitalize( ownerRace );
    }
  }

  /**
   * One fleet from the fleet dump; the owner is capitalised on the way in.
   */
  public static class FleetInfo
  {
    int fleetNum;
    BoardLocation location;
    String name;
    String raceOwner;
    String comment;

    public int getFleetNum()
    {
      return fleetNum;
    }

    public void setFleetNum( int fleetNum )
    {
      this.fleetNum = fleetNum;
    }

    public BoardLocation getLocation()
    {
      return location;
    }

    public void setLocation( BoardLocation location )
    {
      this.location = location;
    }

    public void setLocation( int hex )
    {
      int x = hex / 100;
      int y = hex % 100;
      this.location = new BoardLocation( x, y );
    }

    public String getName()
    {
      return name;
    }

    public void setName( String name )
    {
      this.name = name;
    }

    public String getRaceOwner()
    {
      return raceOwner;
    }

    public void setRaceOwner( String raceOwner )
    {
      this.raceOwner = capitalize( raceOwner );
    }

    public String getComment()
    {
      return comment;
    }

    public void setComment( String comment )
    {
      this.comment = comment;
    }

  }

  /**
   * Splits a ship type string into a race letter and a designator, and holds two independent sets
   * of special-ability factors for the normal and crippled states, filled through
   * addSpecialString. Each accessor has an overload taking isCrippled, and the no-argument form
   * reads the normal set.
   */
  static public class ShipType
  {
    String race = null;
    String designator = null;
    String shipClass = null;

    /**
     * Values addSpecialString stores for 'b' and 'B'; with neither letter seen, admiral stays 0.
     */
    static final short ADMIRAL_BAD = 1;
    static final short ADMIRAL_NORMAL = 2;
    static final short ADMIRAL_GOOD = 3;

    private class ShipTypeFactors
    {
      boolean isCarrierEscort = false;
      boolean isPenal = false;
      boolean isModular = false;
      boolean isTug = false;
      boolean isCarrier = false;
      boolean isXShip = false;

      short attack = 0;
      short defense = 0;
      float fighters = 0;
      short ewFactors = 0;
      short groundCombatFactors = 0;
      boolean hasHeavyFighters = false;
      boolean isCarrierResupply = false;
      short pfFlotillas = 0;
      boolean isMauler = false;
      short droneFactors = 0;
      short stasisGenerators = 0;
      boolean isCloakedShip = false;
      boolean isFastShip = false;
      boolean isRepair = false;
      boolean isShock = false;
      boolean hasWebCaster = false;
      boolean isMobileBaseNotSetup = false;
      short admiral = 0;
      short commandRatingModifier = 0;
      boolean isTugPod = false;

    }

    ShipTypeFactors normal = new ShipTypeFactors();
    ShipTypeFactors crippled = new ShipTypeFactors();

    public ShipType()
    {
      this.race = "";
      this.designator = "";
    }

    /**
     * The first character is the race letter and the designator starts at index 2: "L-CA" gives
     * "L" and "CA", and "LCA" gives designator "A". Null, empty and one-character input leave the
     * designator "".
     */
    public ShipType( String fullType )
    {
      if( fullType == null || fullType.length() == 0 )
      {
        this.race = "";
        this.designator = "";
      }
      else
      {
        race = fullType.substring( 0, 1 );
        if( fullType.length() < 2 )
        {
          this.designator = "";
        }
        else
        {
          designator = fullType.substring( 2 );
        }
      }
    }

    /**
     * Return a 1 character abbreviation of the race owning this ship.
     */
    public String getOneCharacterRace()
    {
      return race;
    }

    /**
     * Return the entire name of the race that owns this ship.
     */
    public String getFullRace()
    {
      if( race.equals( "K" ) )
      {
        return "Klingon";
      }
      if( race.equals( "R" ) )
      {
        return "Romulan";
      }
      if( race.equals( "F" ) )
      {
        return "Federation";
      }
      if( race.equals( "Z" ) )
      {
        return "Kzinti";
      }
      if( race.equals( "L" ) )
      {
        return "Lyran";
      }
      if( race.equals( "I" ) )
      {
        return "ISC";
      }
      if( race.equals( "H" ) )
      {
        return "Hydran";
      }
      if( race.equals( "O" ) )
      {
        return "Orion";
      }
      if( race.equals( "T" ) )
      {
        return "Tholian";
      }
      if( race.equals( "G" ) )
      {
        return "Gorn";
      }
      if( race.equals( "W" ) )
      {
        return "WYN";
      }
      if( race.equals( "S" ) )
      {
        return "Seltorian";
      }
      if( race.equals( "A" ) )
      {
        return "Andromedan";
      }
      return "";
    }

    public String designator()
    {
      return designator;
    }

    /**
     * Builds a throwaway ShipType just to read the designator, so null input gives "".
     */
    public static String typeFromShipType( String shipType )
    {
      return new ShipType( shipType ).designator();
    }

    /**
     * Same throwaway parse, returning the full race name or "".
     */
    public static String raceFromShipType( String shipType )
    {
      return new ShipType( shipType ).getFullRace();
    }

    public void addSpecialString( String special )
    {
      addSpecialString( special, false );
    }

    /**
     * Adds to the normal or crippled factor set and never resets it, so repeated calls accumulate.
     * Unlike SITFactor.parseSpecial, 'E', 'T' and 'V' set flags instead of counting, 'b' or 'B'
     * set a fixed admiral value where the last one wins, and unknown characters are ignored
     * instead of reported. A null string throws NullPointerException.
     */
    public void addSpecialString( String special, boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      if( special.equals( "not setup" ) )
      {
        current.isMobileBaseNotSetup = true;
      }
      else
      {
        // Works on the bytes of the string in the platform default charset; only the ASCII
        // characters tested below have any effect.
        byte[] chars = special.getBytes();
        for( int i = 0; i < chars.length; i++ )
        {
          if( chars[ i ] == '*' )
          {
            current.ewFactors++;
          }
          else if( chars[ i ] == '+' )
          {
            current.isMauler = true;
          }
          else if( chars[ i ] >= '0' && chars[ i ] <= '9' )
          {
            // The subtraction is done in int, and += narrows the sum back to short; "23" adds 5
            // drone factors.
            current.droneFactors += ( (short) chars[ i ] - '0' );
          }
          else if( chars[ i ] == 'A' )
          {
            current.stasisGenerators++;
          }
          else if( chars[ i ] == 'b' )
          {
            current.admiral = ADMIRAL_BAD;
          }
          else if( chars[ i ] == 'B' )
          {
            current.admiral = ADMIRAL_GOOD;
          }
          else if( chars[ i ] == 'C' )
          {
            current.isCloakedShip = true;
          }
          else if( chars[ i ] == 'E' )
          {
            current.isCarrierEscort = true;
          }
          else if( chars[ i ] == 'f' )
          {
            current.isFastShip = true;
          }
          else if( chars[ i ] == 'F' )
          {
            current.isCarrierResupply = true;
          }
          else if( chars[ i ] == 'G' )
          {
            current.groundCombatFactors++;
          }
          else if( chars[ i ] == 'H' )
          {
            current.hasHeavyFighters = true;
          }
          else if( chars[ i ] == 'J' )
          {
            current.isPenal = true;
          }
          else if( chars[ i ] == 'M' )
          {
            current.isModular = true;
          }
          else if( chars[ i ] == 'N' )
          {
            current.commandRatingModifier++;
          }
          else if( chars[ i ] == 'P' )
          {
            current.pfFlotillas++;
          }
          else if( chars[ i ] == 'R' )
          {
            current.isRepair = true;
          }
          else if( chars[ i ] == 'S' )
          {
            current.isShock = true;
          }
          else if( chars[ i ] == 'T' )
          {
            current.isTug = true;
          }
          else if( chars[ i ] == 't' )
          {
            current.isTugPod = true;
          }
          else if( chars[ i ] == 'V' )
          {
            current.isCarrier = true;
          }
          else if( chars[ i ] == 'W' )
          {
            current.hasWebCaster = true;
          }
          else if( chars[ i ] == 'x' )
          {
            current.isXShip = true;
          }
        }
      }
    }

    public short getAttack()
    {
      return getAttack( false );
    }

    /**
     * Every accessor below picks the crippled set when isCrippled is true and the normal set
     * otherwise, then returns one field.
     */
    public short getAttack( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.attack;
    }

    public short getDefense()
    {
      return getDefense( false );
    }

    public short getDefense( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.defense;
    }

    public float getFighters()
    {
      return getFighters( false );
    }

    public float getFighters( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.fighters;
    }

    public boolean isCarrierEscort()
    {
      return isCarrierEscort( false );
    }

    public boolean isCarrierEscort( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isCarrierEscort;
    }

    public boolean isPenal()
    {
      return isPenal( false );
    }

    public boolean isPenal( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isPenal;
    }

    public boolean isModular()
    {
      return isModular( false );
    }

    public boolean isModular( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isModular;
    }

    public boolean isTug()
    {
      return isTug( false );
    }

    public boolean isTug( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isTug;
    }

    public boolean isCarrier()
    {
      return isCarrier( false );
    }

    public boolean isCarrier( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isCarrier;
    }

    public boolean isXShip()
    {
      return isXShip( false );
    }

    public boolean isXShip( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isXShip;
    }

    public short ewFactors()
    {
      return ewFactors( false );
    }

    public short ewFactors( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.ewFactors;
    }

    public short groundCombatFactors()
    {
      return groundCombatFactors( false );
    }

    public short groundCombatFactors( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.groundCombatFactors;
    }

    public boolean hasHeavyFighters()
    {
      return hasHeavyFighters( false );
    }

    public boolean hasHeavyFighters( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.hasHeavyFighters;
    }

    public boolean isCarrierResupply()
    {
      return isCarrierResupply( false );
    }

    public boolean isCarrierResupply( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isCarrierResupply;
    }

    public short pfFlotillas()
    {
      return pfFlotillas( false );
    }

    public short pfFlotillas( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.pfFlotillas;
    }

    public boolean isMauler()
    {
      return isMauler( false );
    }

    public boolean isMauler( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isMauler;
    }

    /**
     * Sum of every digit seen in the special strings for the chosen state.
     */
    public short droneFactors()
    {
      return droneFactors( false );
    }

    public short droneFactors( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.droneFactors;
    }

    public short stasisGenerators()
    {
      return stasisGenerators( false );
    }

    public short stasisGenerators( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.stasisGenerators;
    }

    public boolean isCloakedShip()
    {
      return isCloakedShip( false );
    }

    public boolean isCloakedShip( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isCloakedShip;
    }

    public boolean isFastShip()
    {
      return isFastShip( false );
    }

    public boolean isFastShip( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isFastShip;
    }

    public boolean isRepair()
    {
      return isRepair( false );
    }

    public boolean isRepair( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isRepair;
    }

    public boolean isShock()
    {
      return isShock( false );
    }

    public boolean isShock( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isShock;
    }

    public boolean hasWebCaster()
    {
      return hasWebCaster( false );
    }

    public boolean hasWebCaster( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.hasWebCaster;
    }

    /**
     * True only after the whole special string for that state was exactly "not setup".
     */
    public boolean isMobileBaseNotSetup()
    {
      return isMobileBaseNotSetup( false );
    }

    public boolean isMobileBaseNotSetup( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isMobileBaseNotSetup;
    }

    /**
     * Returns 0 when no admiral letter was seen, ADMIRAL_BAD after 'b' and ADMIRAL_GOOD after 'B'.
     */
    public short admiral()
    {
      return admiral( false );
    }

    public short admiral( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.admiral;
    }

    public short commandRatingModifier()
    {
      return commandRatingModifier( false );
    }

    /**
     * Counts the 'N' characters seen for the chosen state.
     */
    public short commandRatingModifier( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.commandRatingModifier;
    }

    public boolean isTugPod()
    {
      return isTugPod( false );
    }

    public boolean isTugPod( boolean isCrippled )
    {
      ShipTypeFactors current = null;

      if( isCrippled )
      {
        current = crippled;
      }
      else
      {
        current = normal;
      }

      return current.isTugPod;
    }
  }

  /**
   * One ship or group from the ship dump. The raw type string carries both the race letter and the
   * designator, and fleetNum's sign tells group membership.
   */
  public static class ShipInfo
  {
    int shipNum;
    String type;
    String status;
    String race;
    int movementPoints;
    int fleetNum;
    int fighters;
    String comment;

    public ShipInfo()
    {
    }

    public ShipInfo( int shipNum )
    {
      this.shipNum = shipNum;
    }

    /**
     * A type starting with "g" marks a group reference, such as "g12".
     */
    public boolean isGroup()
    {
      if( type == null )
      {
        return false;
      }
      else
      {
        return type.startsWith( "g" );
      }
    }

    /**
     * "g12" gives 12 and a non-group gives -1; non-numeric text after the "g" throws
     * NumberFormatException.
     */
    public int getGroupReferenceNum()
    {
      if( !isGroup() )
      {
        return -1;
      }
      else
      {
        return Integer.valueOf( type.substring( 1 ) );
      }
    }

    /**
     * Derived from type on every call through a new ShipType; for a group type "g12" the
     * designator is "2".
     */
    public String getShipType()
    {
      return ShipType.typeFromShipType( type );
    }

    /**
     * Full race name derived from the type letter, or "" when it is unknown; this is separate from
     * the OWNER value held in race.
     */
    public String getRace()
    {
      return ShipType.raceFromShipType( type );
    }

    public int getShipNum()
    {
      return shipNum;
    }

    public void setShipNum( int shipNum )
    {
      this.shipNum = shipNum;
    }

    public String getType()
    {
      return type;
    }

    public void setType( String type )
    {
      this.type = type;
    }

    public String getStatus()
    {
      return status;
    }

    public void setStatus( String status )
    {
      this.status = status;
    }

    /**
     * Returns the OWNER attribute exactly as received; unlike the other records it is not
     * capitalised.
     */
    public String getRaceOwner()
    {
      return race;
    }

    public void setRaceOwner( String race )
    {
      this.race = race;
    }

    public int getMovementPoints()
    {
      return movementPoints;
    }

    public void setMovementPoints( int movementPoints )
    {
      this.movementPoints = movementPoints;
    }

    /**
     * A negative fleet number marks group membership, and getGroupNum returns its magnitude: -4
     * means group 4.
     */
    public boolean isPartOfGroup()
    {
      return fleetNum < 0;
    }

    public int getGroupNum()
    {
      return Math.abs( fleetNum );
    }

    public int getFleetNum()
    {
      return fleetNum;
    }

    public void setFleetNum( int fleetNum )
    {
      this.fleetNum = fleetNum;
    }

    public int getFighters()
    {
      return fighters;
    }

    public void setFighters( int fighters )
    {
      this.fighters = fighters;
    }

    public String getComment()
    {
      return comment;
    }

    public void setComment( String comment )
    {
      this.comment = comment;
    }

  }

  /**
   * Parses the XML file named by the first argument and does nothing with the result; a missing
   * argument or parse error is only printed.
   */
  public static void main( String[] args )
  {
    try
    {

      XMLElement theElement = new XMLElement();
      theElement.parseFromReader( new FileReader( args[ 0 ] ) );

    }
    catch( Throwable it )
    {
      it.printStackTrace();
    }
  }

  /**
   * Position from the last parsed ship dump, or 0 before any.
   */
  public int getLastLog()
  {
    return lastLog;
  }

  public int getLastChatLog()
  {
    return lastChatLog;
  }

  /**
   * Reads the log stream line by line and turns each complete chunk into events for the queue. It
   * relies on the outer instance for processEventXML and the shared queue.
   */
  class LogPushThread extends Thread
  {
    /**
     * Wraps the buffered log stream only to use readLine.
     */
    DataInputStream inp;
    StringBuffer buf = new StringBuffer();
    /**
     * Checked once per line, so setting it takes effect only after the next line is read.
     */
    boolean disconnect;

    public LogPushThread( InputStream logStream )
    {
      inp = new DataInputStream( logStream );
    }

    /**
     * Lines accumulate in buf. A line containing "<FEONLINE" clears the buffer, itself included,
     * and switches to state 1; after that, the buffer is parsed as soon as it holds a closing tag
     * or a self-closing tag. For example, after "<FEONLINE ...>", the line "<MLOG ENTRY='5' .../>"
     * is parsed alone, and findElementByType includes the root, so that MLOG is found. The end of
     * the stream ends the thread; any read error ends it too and closes the stream.
     */
    public void run()
    {
      String nextLine;
      int currentState = 0;
      try
      {
        while ( !disconnect ) 
        { nextLine = inp.readLine();
          if ( nextLine == null ) // The server closed the log stream.
          { break;
          }
          buf.append( nextLine );
          System.out.println( "STBTMP/Log thread Found Line:" + nextLine );
          String tempStr= buf.toString();

          if ( tempStr.indexOf( "<FEONLINE" ) >= 0 ) // Start of a new document; drop what came before.
          { buf.setLength( 0 );
            currentState= 1;
            continue;
          }

          // Wait until the start tag has been seen and a closing tag is present.
          if ( currentState == 0
              || tempStr.indexOf( "</" ) < 0 && tempStr.indexOf( "/>" ) < 0 )
          { continue;
          }

          Vector o= null;

          try
          {
            // A chunk that fails to parse is dropped silently; the buffer is cleared either way,
            // so the next line starts a new chunk.
            o = processEventXML( tempStr.trim() );
          }
          catch( Throwable ignore )
          {
          }

          buf.setLength( 0 );
          if( o != null && o.size() > 0 )
          {
            System.out
                .println( "STBTMP - FNEServer.LogPushThread.run - Getting ready to push "
                    + o.size() + " events.");
            for( int i = 0; i < o.size(); i++ )
            {
              // Events are pushed in the order processEventXML returned them, so log entries come
              // before chat lines from the same chunk.
              queue.push( o.elementAt( i ) );
            }
          }
        }
      }
      catch( Throwable it )
      {
        it.printStackTrace();
        try
        {
          if( inp != null )
          {
            inp.close();
          }
        }
        catch( Throwable ignore )
        {
        }
      }
    }

    public void setDisconnect( boolean disconnect )
    {
      this.disconnect = disconnect;
    }

  }

  /**
   * Consumes the queue and delivers each event to the listeners on this thread. It loops while
   * process is true and polls only while processMessages is true; a null pop is skipped, and any
   * exception from pop, the cast or delivery is ignored so the loop keeps running.
   */
  class QueueThread extends Thread
  {
    boolean processMessages;
    boolean process = true;

    public QueueThread()
    {
    }

    public void run()
    {
      while( process )
      {
        if( processMessages() )
        {
          try
          {
            FNEServerEvent o = (FNEServerEvent) queue.pop();
            if( o != null )
            {
              notifyListeners( o );
            }
          }
          catch( Throwable it )
          {
            // Just keep going.
          }
        }
      }
    }

    public void setProcess( boolean process )
    {
      this.process = process;
    }

    /**
     * Both accessors of processMessages are synchronized so a change made from another thread is
     * seen by the polling loop.
     */
    public synchronized void setProcessMessages( boolean processMessages )
    {
      this.processMessages = processMessages;
    }

    public synchronized boolean processMessages()
    {
      return processMessages;
    }

    /**
     * Pauses delivery, drops every event still in the queue and resumes; the thread itself keeps
     * running.
     */
    public void disconnect()
    {
      this.setProcessMessages( false );
      queue.clear();
      setProcessMessages( true );
    }
  }

}
