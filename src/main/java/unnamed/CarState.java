/*
 * Holds one car's running values (speed, rpm, gear, shifting, nitro, heat, wear) as public mutable
 * fields, with no methods or checks.
 */
package unnamed;

public final class CarState
{
  public int time;
  public float speed;
  public float position;
  public float grip;
  public float rpm;
  public int gear;
  public boolean shifting;
  public int shiftTime;
  public boolean slipping;
  public float steer;
  public float brake;
  public boolean nitroOn;
  public int nitroTime;
  public float heat;
  public float wear;
}
