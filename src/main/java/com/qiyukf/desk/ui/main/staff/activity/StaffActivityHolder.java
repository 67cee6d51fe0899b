/*
 * Declares an empty final class with no fields or methods.
 */
package com.qiyukf.desk.ui.main.staff.activity;

public final class StaffActivityHolder {}
