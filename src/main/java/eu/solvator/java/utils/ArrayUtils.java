package eu.solvator.java.utils;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

/**
 * Třída pro pomocné funkce pro práci s polem
 */
public final class ArrayUtils {

  /**
   * Přidá prvek na daný index a vrátí nové pole
   *
   * @param array    Dané pole
   * @param index    Index kam vložit
   * @param value    Vkládaná hodnota
   * @param <T>      Typ dat
   * @return Nové pole
   */
  @Deprecated
  public static <T> T[] insertAt(final T[] array, final int index, final T value) {
    // The copy is one longer, so the last slot starts as null before the shift fills it.
    final T[] arrayNew = Arrays.copyOf(array, array.length + 1);
    // Shifts the tail right by one within the new array; copying within the same array works
    // because arraycopy handles overlap. Index must be 0..length, or it throws.
    System.arraycopy(arrayNew, index, arrayNew, index + 1, array.length - index);
    arrayNew[index] = value;
    return arrayNew;
  }

  /** Vrátí ten z argumentů, jehož klíč je větší (při shodě první). */
  public static <T> T pickBy(final T first, final T second, final Function1<? super T, Integer> key) {
    return key.invoke(second) > key.invoke(first) ? second : first;
  }

}
