package com.velmevex.carsunion.model;

import java.io.Serializable;

/**
 * A friend or team member, passed between screens as the "user" extra.
 */
public class MyUser implements Serializable {
}
