/*
 * Declares an empty public class with no fields or methods.
 */
package cn.beldevan.nilai;

public class Test {
}
