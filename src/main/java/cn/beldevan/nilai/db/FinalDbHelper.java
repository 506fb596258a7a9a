/*
 * Declares an empty public class with no fields or methods of its own.
 */
package cn.beldevan.nilai.db;

public class FinalDbHelper {
}
