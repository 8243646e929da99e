package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A privilege that noble ranks grant; the app keeps the list as the config gives it.
 */
public class NoblePrivilege implements Serializable {
}
