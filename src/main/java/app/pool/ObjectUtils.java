package app.pool;

import java.util.Objects;

/** Additional helper methods for working with {@linkplain Object objects}. */
public class ObjectUtils {

  /**
   * Returns {@code true} if the arguments are equal to each other and {@code false}
   * otherwise. Consequently, if both arguments are {@code null}, {@code true} is
   * returned and if exactly one argument is {@code null}, {@code false} is returned.
   * Otherwise, equality is determined by using the {@link Object#equals equals} method
   * of the first argument.
   *
   * @param a an object
   * @param b an object to be compared with {@code a} for equality
   * @return {@code true} if the arguments are equal to each other
   * @see java.util.Objects#equals(Object, Object)
   */
  public static boolean equal(Object a, Object b) {
    return Objects.equals(a, b);
  }

  /** @see Objects#hash(Object...) */
  public static int hash(Object... objects) {
    // The varargs array is hashed as a whole. For example, hash(x) is 31 + x.hashCode(), not
    // x.hashCode().
    return Objects.hash(objects);
  }

  /** @see java.util.Objects#requireNonNull */
  public static <T> T requireNonNull(T obj, String message) {
    // Same contract as Objects.requireNonNull, with a caller-supplied message in the exception.
    if (obj == null)
      throw new NullPointerException(message);
    return obj;
  }

}
