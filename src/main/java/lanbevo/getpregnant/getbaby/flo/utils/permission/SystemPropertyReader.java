/*
 * Reads an Android system property by calling android.os.SystemProperties.get(String) through
 * reflection. Any reflection failure prints the stack trace and returns the fixed string below
 * instead of throwing.
 */
package lanbevo.getpregnant.getbaby.flo.utils.permission;

import java.lang.reflect.InvocationTargetException;

public class SystemPropertyReader
{
  public static String getSystemProperty(String key)
  {
    try
    {
      Class propertiesClass = Class.forName("android.os.SystemProperties");
      // get is static, so invoke ignores the Class object passed as its receiver.
      return (String)propertiesClass.getDeclaredMethod("get", new Class[] { String.class }).invoke(propertiesClass, new Object[] { key });
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      return "1.030.31GP";
    }
    catch (NoSuchMethodException e)
    {
      e.printStackTrace();
      return "1.030.31GP";
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      return "1.030.31GP";
    }
    catch (InvocationTargetException e)
    {
      e.printStackTrace();
      return "1.030.31GP";
    }
  }
}
