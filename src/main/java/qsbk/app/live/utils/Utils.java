package qsbk.app.live.utils;

import qsbk.app.utils.UIHelper;

/**
 * The live module's name for the app's view helpers.
 */
public class Utils extends UIHelper {
}
