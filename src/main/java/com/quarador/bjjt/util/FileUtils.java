package com.quarador.bjjt.util;

import com.chat.utils.CommonUtils;

/**
 * The bjjt name of the file helpers: getDir, dateformaterfilename and writeFile are CommonUtils'.
 */
public class FileUtils extends CommonUtils {
}
