/*
 * Holds one constant: the full name of the C2D_MESSAGE permission.
 */
package com.jaldania.pizza;

public final class Manifest {
   public static final class permission {
       public static final String C2D_MESSAGE = "com.jaldania.supermarket.permission.C2D_MESSAGE";
   }
}
