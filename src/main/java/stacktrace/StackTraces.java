package stacktrace;

import app.collect.f_2;

import java.lang.reflect.Method;

/**
 * Allows to obtain reference to a StackTraceElement object that describes the location of a
 * specific method.
 */
public abstract class StackTraces {
  /**
   * A wrapper for {@code sun.misc.JavaLangAccess} object. Used to obtain the caller's stack trace.
   */
  public static final f_2 javaLangAccess;

  static {
    // Uses sun.misc.JavaLangAccess when it is available; otherwise the wrapper stays null
    f_2 javaWrapper = null;
    try {
      Object javaLangAccess = Class.forName("sun.misc.SharedSecrets").getMethod("getJavaLangAccess").invoke(null);
      Method getStackTraceMethod = Class.forName("sun.misc.JavaLangAccess").getMethod("getStackTraceElement", Throwable.class, int.class);
      Method getStackTraceDepthMethod = Class.forName("sun.misc.JavaLangAccess").getMethod("getStackTraceDepth", Throwable.class);

      // Call both methods once so that an unusable implementation is rejected here
      StackTraceElement element = (StackTraceElement) getStackTraceMethod.invoke(javaLangAccess, new Throwable(), 0);
      int depth = (Integer) getStackTraceDepthMethod.invoke(javaLangAccess, new Throwable());

      javaWrapper = new f_2(javaLangAccess, getStackTraceMethod, getStackTraceDepthMethod);
    } catch (ThreadDeath death) {
      throw death;
    } catch (Throwable t) {
      // Fall back to Throwable.getStackTrace()
    }
    javaLangAccess = javaWrapper;
  }


  /**
   * Utility method. Obtain a stack trace element representing the caller class, the method, and the
   * line where a method of the caller class was called.
   *
   * @param caller the class which stack trace frame is to be obtained
   * @param throwable a throwable object that allows to obtain the stack trace for the current thread
   * @param skip number of frames to skip until the caller class was found
   *
   * @return a {@code StackTraceElement} in the top of the {@code caller} frame,
   *         or {@code null} if the {@code skip} is too big, or the caller class not found
   *
   */
  public static StackTraceElement getCallerStackTraceElement(Class caller,
                                                             Throwable throwable,
                                                             int skip) {
    if (skip < 0) {
      throw new IllegalArgumentException("skip count cannot be negative: " + skip);
    }
    final f_2 lAccess = javaLangAccess;
    final StackTraceElement[] stackTrace = lAccess != null ? null : throwable.getStackTrace();
    try {
      StackTraceElement element;
      boolean callerFound = false;
      int i = skip;
      for (;;) {
        element = (lAccess != null)
            ? lAccess.s(throwable, i)
            : stackTrace[i];
        if (caller.getName().equals(element.getClassName())) {
          callerFound = true;
        } else {
          if (callerFound) {
            break;
          }
        }
        i++;
      }
      return element;
    } catch (Exception ignore) {
      return null;
    }
  }

}
