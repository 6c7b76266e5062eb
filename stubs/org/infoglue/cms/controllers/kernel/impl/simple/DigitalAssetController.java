// Stand-in for InfoGlue (the host CMS, not served): where its digital assets lie on disk
package org.infoglue.cms.controllers.kernel.impl.simple;

import java.util.HashMap;
import java.util.Map;

import org.infoglue.cms.exception.SystemException;

public class DigitalAssetController {
    private static final Map<Integer, String> FILE_PATHS = new HashMap<Integer, String>();

    public static void addAsset(Integer digitalAssetId, String filePath) {
        FILE_PATHS.put(digitalAssetId, filePath);
    }

    public static String getDigitalAssetFilePath(Integer digitalAssetId) throws SystemException {
        String filePath = FILE_PATHS.get(digitalAssetId);
        if (filePath == null) {
            throw new SystemException("No digital asset with id " + digitalAssetId);
        }
        return filePath;
    }
}
