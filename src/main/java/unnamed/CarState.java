package unnamed;

/**
 * Plain mutable holder of one car's driving values, with no checks.
 */
public final class CarState
{
  public int type;
  public float speed;
  public float accel;
  public float grip;
  public float mass;
  public int gear;
  public boolean turboOn;
  public int rpm;
  public boolean nitrousOn;
  public float steer;
  public float brake;
  public boolean clutchOn;
  public int lap;
  public float heat;
  public float wear;
}
