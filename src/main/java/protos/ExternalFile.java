/*
 * Defines a message type with five named schema entries whose method j answers numbered requests:
 * 1 gives the flag byte 1, 3 the schema, 4 a new ExternalFile, 5 a builder around the default
 * instance, 6 that instance and 7 the parser. The static block creates the default instance when
 * the class loads and registers it through e0_2.t.
 */
package protos;

import d3.a0_2;
import d3.e0_2;
import d3.l_2;
import d3.m_2;
import d3.n1_2;

public final class ExternalFile extends e0_2 {

  public ExternalFile() {
    // Reads the shared empty value; the result is unused
    m_2 empty = l_2.c;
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
      case 2: {
        // Message schema
        Object[] objects = new Object[] {
            "bitField0_",
            "fileContent_",
            "fileName_",
            "fileDescriptorMeta_",
            "filePointerMeta_",
        };
        String info = "";
        return new n1_2(
            DEFAULT_INSTANCE, info, objects);
      }

      case 3: {
        return new ExternalFile();
      }

      case 4: {
        return new ExternalFileBuilder(DEFAULT_INSTANCE);
      }

      case 5: {
          return DEFAULT_INSTANCE;
      }

      case 6: {
        // Parser, created lazily
        a0_2 parser = PARSER;
        if (parser == null) {
          // The lock and the second read of PARSER mean racing callers share one parser; volatile
          // lets the unlocked first read see it fully built.
          synchronized (ExternalFile.class) {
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

  public static final ExternalFile DEFAULT_INSTANCE;

  public static volatile a0_2 PARSER;

  static {
    ExternalFile defaultInstance = new ExternalFile();
    DEFAULT_INSTANCE = defaultInstance;
    e0_2.t(
        ExternalFile.class, defaultInstance);
  }

}
