package com.velmevex.carsunion.model;

import java.io.Serializable;

/**
 * A team trip as the team-travel screens list and edit it.
 */
public class MyTeamHistory implements Serializable {
}
