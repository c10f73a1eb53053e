/*
 * Looks up a drawable resource id by its field name through reflection, and throws when no such
 * field exists.
 */
package com.bridalia.app.v2.utils;

import java.lang.reflect.Field;

public class DrawableUtil
{
  public static int getDrawableIdByName(String name)
    throws Exception
  {
    Field f = Class.forName("com.bridalia.app.R$drawable").getField(name);
    return f.getInt(f);
  }
}
