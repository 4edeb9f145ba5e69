/*
 * Defines a message type whose method j maps requests 1 through 7 to a flag byte, null, a schema,
 * a new instance, a builder, the default instance and a shared parser; any other number fails. The
 * static block creates DEFAULT_INSTANCE once, when the class loads, and passes it with the class
 * to e0_2.t.
 */
package protos;

import d3.a0_2;
import d3.e0_2;
import d3.n1_2;
import app.gpu.k_2;
import app.gpu.l_2;
import app.gpu.p_2;
import app.gpu.q_2;

public final class DelegateOptions extends e0_2 {

  public DelegateOptions() {
  }

  @Override
  public final Object j(
      int method, e0_2 argument) {
    if (method == 0) {
      throw null;
    }
    switch (method - 1) {
      case 0:
      {
        byte isInitialized = 1;
        return isInitialized;
      }
      case 1:
        return null;
      // The schema array lists three field-name strings followed by four class literals, and hands
      // them to n1_2 in this order.
      case 2: {
        // Message schema
        Object[] objects = new Object[] {
            "delegate_",
            "delegateCase_",
            "bitField0_",
            q_2.class,
            k_2.class,
            p_2.class,
            l_2.class,
        };
        String info = "";
        return new n1_2(
            DEFAULT_INSTANCE, info, objects);
      }

      case 3: {
        return new DelegateOptions();
      }

      case 4: {
        return new DelegateOptionsBuilder(DEFAULT_INSTANCE);
      }

      case 5: {
          return DEFAULT_INSTANCE;
      }

      case 6: {
        // Parser, created lazily
        a0_2 parser = PARSER;
        if (parser == null) {
          synchronized (DelegateOptions.class) {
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
        // Requests above 7, and negative ones (which become below -1 after the shift), end here.
        throw new UnsupportedOperationException();
    }
  }

  public static final DelegateOptions DEFAULT_INSTANCE;

  public static volatile a0_2 PARSER;

  static {
    DelegateOptions defaultInstance = new DelegateOptions();
    DEFAULT_INSTANCE = defaultInstance;
    e0_2.t(
        DelegateOptions.class, defaultInstance);
  }

}
