/*
 * Stand-in for the crash-reporting kit that PEApplication hands to a.a.a.a.c. It does nothing.
 */
package com.b.a;

public class a_2 {
}
