/*
 * Collects permission node strings as public static final literals. These are compile-time
 * constants, so using code may inline them, and callers must be recompiled after a value changes.
 */
package de.ixririx.plots;

public final class Permissions {

  public static final String CLEAR_PERMISSION = "plots.clear";
  public static final String CREATE_PERMISSION = "plots.create";
  public static final String REMOVE_PERMISSION = "plots.remove";
  /**
   * The constant is named BUY, but the node string is plots.get.
   */
  public static final String BUY_PERMISSION = "plots.get";
  public static final String INFO_PERMISSION = "plots.info";
  public static final String WORLD_PERMISSION = "plots.world";
  public static final String ADMIN_PERMISSION = "plots.admin";
  public static final String SETOWNER_PERMISSION  = "plots.setowner";
  public static final String AREA_CREATE = "plots.area.create";
  public static final String AREA_DELETE = "plots.area.delete";
  public static final String UPDATE_PERMISSION = "plots.update_check";
  public static final String INTERACT_PERMISSION = "plots.interact";
}
