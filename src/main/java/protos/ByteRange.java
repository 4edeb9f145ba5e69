/*
 * Defines a message type whose method j answers numbered requests with a flag, a schema, a new
 * instance, a builder, the shared default instance or a parser made on first use. The static block
 * builds the default instance once, when the class loads, and registers it with the class through
 * e0_2.t.
 */
package protos;

import d3.a0_2;
import d3.e0_2;
import d3.n1_2;

public final class ByteRange extends e0_2 {

  public ByteRange() {
  }

  @Override
  public final Object j(
      int method, e0_2 argument) {
    if (method == 0) {
      // Request 0 is refused; throwing null raises a NullPointerException.
      throw null;
    }
    // Cases are shifted down by one, so request 4 lands on case 3 and returns a new ByteRange.
    switch (method - 1) {
      case 0:
      {
        byte isInitialized = 1;
        return isInitialized;
      }
      case 1:
        return null;
      case 2: {
        // Message schema
        Object[] objects = new Object[] {
            "bitField0_",
            "",
            "length_",
            "offset_",
        };
        String info = "";
        return new n1_2(
            DEFAULT_INSTANCE, info, objects);
      }

      case 3: {
        return new ByteRange();
      }

      case 4: {
        return new ByteRangeBuilder(DEFAULT_INSTANCE);
      }

      case 5: {
          return DEFAULT_INSTANCE;
      }

      case 6: {
        // Parser, created lazily
        a0_2 parser = PARSER;
        if (parser == null) {
          synchronized (ByteRange.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new a0_2(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      default:
        throw new UnsupportedOperationException();
    }
  }

  public static final ByteRange DEFAULT_INSTANCE;

  public static volatile a0_2 PARSER;

  static {
    ByteRange defaultInstance = new ByteRange();
    DEFAULT_INSTANCE = defaultInstance;
    e0_2.t(
        ByteRange.class, defaultInstance);
  }

}
