/*
 * Helpers that work on a Volume according to its service's type string, "s3", "oss" or "gcs": one
 * blanks that service's secret fields in place, and the other builds a one-line log description of
 * the volume.
 */
package com.selvalio.vaporstore2.api.volumes.utils;

import com.selvalio.vaporstore2.api.volumes.Volume;
import com.selvalio.vaporstore2.api.volumes.services.GoogleService;
import com.selvalio.vaporstore2.api.volumes.services.OSSService;
import com.selvalio.vaporstore2.api.volumes.services.S3Service;
import com.selvalio.vaporstore2.api.volumes.services.Service;

public class Utils {
    /**
     * Mutates the volume's own service object and returns the same volume, so anyone holding it
     * also sees the blanked fields. The type string picks the cast, so a service whose type
     * doesn't match its class fails with ClassCastException. Any other type, or null, leaves the
     * volume unchanged.
     */
    public static Volume filterCredentials(Volume volume) {
        Service service = volume.getService();

        if ("s3".equals(service.getType())) {
            ((S3Service) service).setSecretKey(null);
            ((S3Service) service).setAwsCanonicalId(null);
        }

        if ("oss".equals(service.getType())) {
            ((OSSService) service).setSecretKey(null);
        }

        if ("gcs".equals(service.getType())) {
            ((GoogleService) service).setPrivateKey(null);
        }

        return volume;
    }

    /**
     * Yields text such as "volume [7], service[s3|<bucket>|<accessKey>]". For a type other than
     * the three known ones, only the type is printed between the brackets.
     */
    public static String logv(Volume volume) {
        StringBuilder out = new StringBuilder();

        out.append("volume [").append(volume.getId()).append("]");
        String type = volume.getService().getType();
        out.append(", service[").append(type);

        if ("s3".equals(type)) {
            out.append("|").append(((S3Service) volume.getService()).getBucket());
            out.append("|").append(((S3Service) volume.getService()).getAccessKey());
        }

        if ("oss".equals(type)) {
            out.append("|").append(((OSSService) volume.getService()).getBucket());
            out.append("|").append(((OSSService) volume.getService()).getAccessKey());
        }

        if ("gcs".equals(type)) {
            out.append("|").append(((GoogleService) volume.getService()).getBucket());
            out.append("|").append(((GoogleService) volume.getService()).getClientEmail());
        }

        out.append("]");

        return out.toString();
    }
}
