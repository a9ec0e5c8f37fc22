/*
 * Holds one static index constant, TMP_RECORDSET, set to zero.
 */
package OO;

public class IMDBDef1 {
  public static int TMP_RECORDSET = 0;
}
