package unnamed;

public class BinaryContextFactory {
  
  protected boolean strictRead = false;
  protected boolean strictWrite = true ;
  
  /**
   * The flags given to the constructor, false and true by default.
   */
  public Context createContext(ByteTransport transport) {
    return new BinaryContext(transport, strictRead, strictWrite);
  }
  
  public BinaryContextFactory()                         {this(false,true);}
  public BinaryContextFactory(boolean strictRead, boolean strictWrite) {
    this.strictRead = strictRead;
    this.strictWrite = strictWrite;
  }
  
}
