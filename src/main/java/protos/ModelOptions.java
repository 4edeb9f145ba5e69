/*
 * Defines a message type whose method j answers numbered requests, from a constant flag through a
 * schema, new instances and builders to the default instance and a parser built on first use. The
 * static block creates DEFAULT_INSTANCE when the class loads and hands it with the class to
 * e0_2.t, before any request can read it.
 */
package protos;

import d3.a0_2;
import d3.e0_2;
import d3.n1_2;

public final class ModelOptions extends e0_2 {

  public ModelOptions() {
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
      // Four field-name strings are followed by one non-string entry, s2.a.a, which is passed to
      // n1_2 along with the rest.
      case 2: {
        // Message schema
        Object[] objects = new Object[] {
            "bitField0_",
            "modelAsset_",
            "useStreamMode_",
            "acceleration_",
            "gpuOrigin_",
            s2.a.a,
        };
        String info = "";
        return new n1_2(
            DEFAULT_INSTANCE, info, objects);
      }

      case 3: {
        return new ModelOptions();
      }

      case 4: {
        return new ModelOptionsBuilder(DEFAULT_INSTANCE);
      }

      case 5: {
          return DEFAULT_INSTANCE;
      }

      case 6: {
        // Parser, created lazily
        a0_2 parser = PARSER;
        if (parser == null) {
          synchronized (ModelOptions.class) {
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

  public static final ModelOptions DEFAULT_INSTANCE;

  public static volatile a0_2 PARSER;

  static {
    ModelOptions defaultInstance = new ModelOptions();
    DEFAULT_INSTANCE = defaultInstance;
    e0_2.t(
        ModelOptions.class, defaultInstance);
  }

}
