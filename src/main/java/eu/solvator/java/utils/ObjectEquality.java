package eu.solvator.java.utils;

/**
 * Obsahuje metody pro pomoc ohledně porovnání objektů
 */
@Deprecated
public final class ObjectEquality {

  /**
   * Porovná dva objekty (které mohou být null) mezi sebou.
   * Funguje jako {@link Object#equals(Object)} (zavolá tuto metodu) ale kód je bezpečnější
   * z hlediska {@link NullPointerException}.
   *
   * Ekvivalent: {@link java.util.Objects#equals(Object, Object)}
   *
   * @param objFirst objekt první
   * @param objSecond objekt druhý
   * @return true pokud jsou si rovny
   */
  public static boolean equalsNullSafe(final Object objFirst, final Object objSecond) {
    // Two nulls count as equal; a null never equals a non-null. Otherwise the result is whatever
    // objFirst.equals returns, so asymmetric equals implementations stay asymmetric.
    return objFirst == null ? objSecond == null : objFirst.equals(objSecond);
  }

}
