/*
 * Made by ExternalFile for request 5 from its default instance. Here b returns the inherited field
 * b, and clone delegates to g_3.
 */
package protos;

import d3.e0_2;
import d3.e1_2;
import d3.z_2;

public final class ExternalFileBuilder
    extends z_2
    implements e1_2 {
  public ExternalFileBuilder(e0_2 defaultInstance) {
    super(defaultInstance);
  }

  @Override
  public final e0_2 b() {
    return b;
  }


  @Override
  public final d3.a c(d3.b_2 other) {
    j((e0_2) other);

    return this;
  }

  @Override
  public final Object clone() {
    return g_3();
  }
}
