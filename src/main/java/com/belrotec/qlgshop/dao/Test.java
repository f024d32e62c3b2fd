/*
 * Declares an empty public class with no fields or methods.
 */
package com.belrotec.qlgshop.dao;

public class Test {
}
