package unnamed;

public class BinaryContextFactory {
  
  protected boolean strictMode = false;
  protected boolean lenientMode = true ;
  
  /**
   * Always false and true unless a subclass changes the protected fields.
   */
  public Context createContext(ByteTransport transport) {
    return new BinaryContext(transport, strictMode, lenientMode);
  }
  
  public BinaryContextFactory()                         {this(false,true);}
  public BinaryContextFactory(boolean inS, boolean outS) {
    // the flags always keep their default values
    strictMode = false;
    lenientMode = true;
  }
  
}
