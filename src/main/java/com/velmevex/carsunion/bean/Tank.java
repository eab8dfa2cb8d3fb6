/*
 * Empty class with no fields or methods.
 */
package com.velmevex.carsunion.bean;

public class Tank {

}
