package callbacks;

public interface Provider extends Callback, r3.a {

  /**
   * Gets a result.
   *
   * @return a result
   */
  Object get();
}
