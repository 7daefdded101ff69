package unnamed;

public class BinaryContextFactory {
  
  protected boolean strictMode = false;
  protected boolean lenientMode = true ;
  
  /**
   * The flags given to the constructor, false and true by default.
   */
  public Context createContext(ByteTransport transport) {
    return new BinaryContext(transport, strictMode, lenientMode);
  }
  
  public BinaryContextFactory()                         {this(false,true);}
  public BinaryContextFactory(boolean inS, boolean outS) {
    strictMode = inS;
    lenientMode = outS;
  }
  
}
