/*
 * Uploads a local JPEG file to an S3 bucket through the AWS mobile TransferUtility and reports the
 * end state to an S3ResponseHandler. Each instance builds its two credential strings from byte
 * tables during field initialisation, and the constructor turns them into a client fixed to one
 * region, with an optional endpoint override. uploadImage starts an asynchronous transfer and
 * attaches a listener that maps completion to onSuccess, and failure, cancellation or errors to
 * onFailure. The observer field keeps only the most recent transfer.
 */
package com.torvolia.app.util;

import android.content.Context;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;

public class ImageUploaderUtil {

    /**
     * Built once per instance by an anonymous object's toString. Each of the 20 bytes is an int
     * constant shifted right without sign extension and cast to byte, which keeps its low eight
     * bits. new String(buf) decodes the bytes with the platform default charset.
     */
    private String accessKey = new Object() {
        // Scratch slot reused for each constant; it carries nothing from one byte to the next.
        int t;

        public String toString() {
            byte[] buf = new byte[20];
            t = -811973609;
            buf[0] = (byte) (t >>> 4);
            t = -214522468;
            buf[1] = (byte) (t >>> 7);
            t = 2068393642;
            buf[2] = (byte) (t >>> 13);
            t = 1036532065;
            buf[3] = (byte) (t >>> 13);
            t = -916899372;
            buf[4] = (byte) (t >>> 21);
            t = -1417814367;
            buf[5] = (byte) (t >>> 23);
            t = -912238490;
            buf[6] = (byte) (t >>> 8);
            t = 1054944201;
            buf[7] = (byte) (t >>> 7);
            t = -1789884721;
            buf[8] = (byte) (t >>> 18);
            t = -80964962;
            buf[9] = (byte) (t >>> 3);
            t = -1654321235;
            buf[10] = (byte) (t >>> 10);
            t = 279665571;
            buf[11] = (byte) (t >>> 13);
            t = -620213640;
            buf[12] = (byte) (t >>> 3);
            t = -498105757;
            buf[13] = (byte) (t >>> 3);
            t = -1020153696;
            buf[14] = (byte) (t >>> 11);
            t = -324379376;
            buf[15] = (byte) (t >>> 15);
            t = -805858079;
            buf[16] = (byte) (t >>> 4);
            t = 297347693;
            buf[17] = (byte) (t >>> 1);
            t = 1351132116;
            buf[18] = (byte) (t >>> 7);
            t = 415384006;
            buf[19] = (byte) (t >>> 8);
            return new String(buf);
        }
    }.toString();

    /**
     * Same byte-building scheme as accessKey, with 40 bytes.
     */
    private String secretKey = new Object() {
        // Reused scratch slot, as in the accessKey builder.
        int t;

        public String toString() {
            byte[] buf = new byte[40];
            t = 1967775121;
            buf[0] = (byte) (t >>> 2);
            t = 2126960324;
            buf[1] = (byte) (t >>> 13);
            t = 698066643;
            buf[2] = (byte) (t >>> 7);
            t = -431195789;
            buf[3] = (byte) (t >>> 13);
            t = 1685745262;
            buf[4] = (byte) (t >>> 11);
            t = -543751061;
            buf[5] = (byte) (t >>> 1);
            t = 569292719;
            buf[6] = (byte) (t >>> 7);
            t = 1855529087;
            buf[7] = (byte) (t >>> 21);
            t = 1303869076;
            buf[8] = (byte) (t >>> 4);
            t = 663787117;
            buf[9] = (byte) (t >>> 9);
            t = 861668191;
            buf[10] = (byte) (t >>> 19);
            t = -1419475200;
            buf[11] = (byte) (t >>> 4);
            t = 1393531413;
            buf[12] = (byte) (t >>> 19);
            t = -2029162123;
            buf[13] = (byte) (t >>> 20);
            t = -188340414;
            buf[14] = (byte) (t >>> 13);
            t = -1989685271;
            buf[15] = (byte) (t >>> 21);
            t = 944783072;
            buf[16] = (byte) (t >>> 16);
            t = 884586307;
            buf[17] = (byte) (t >>> 20);
            t = 922428601;
            buf[18] = (byte) (t >>> 20);
            t = 1634015376;
            buf[19] = (byte) (t >>> 6);
            t = 1233473130;
            buf[20] = (byte) (t >>> 5);
            t = 633614126;
            buf[21] = (byte) (t >>> 18);
            t = -659516952;
            buf[22] = (byte) (t >>> 6);
            t = 1888856558;
            buf[23] = (byte) (t >>> 15);
            t = -1572292728;
            buf[24] = (byte) (t >>> 7);
            t = 162448757;
            buf[25] = (byte) (t >>> 19);
            t = -357994118;
            buf[26] = (byte) (t >>> 21);
            t = -1037946422;
            buf[27] = (byte) (t >>> 2);
            t = 1861143638;
            buf[28] = (byte) (t >>> 13);
            t = 575858101;
            buf[29] = (byte) (t >>> 23);
            t = 1151009947;
            buf[30] = (byte) (t >>> 20);
            t = -1319872018;
            buf[31] = (byte) (t >>> 18);
            t = -134231309;
            buf[32] = (byte) (t >>> 6);
            t = -331049932;
            buf[33] = (byte) (t >>> 6);
            t = 1478160379;
            buf[34] = (byte) (t >>> 9);
            t = -871622280;
            buf[35] = (byte) (t >>> 14);
            t = -158576509;
            buf[36] = (byte) (t >>> 13);
            t = -962743934;
            buf[37] = (byte) (t >>> 3);
            t = 1182064913;
            buf[38] = (byte) (t >>> 10);
            t = 657073547;
            buf[39] = (byte) (t >>> 20);
            return new String(buf);
        }
    }.toString();

    /**
     * Shared by every upload from this instance; each uploadImage call wraps it in a new
     * TransferUtility.
     */
    private AmazonS3 s3Client;
    /**
     * Replaced on each uploadImage call, so only the latest transfer stays reachable here,
     * although listeners on earlier transfers still fire.
     */
    private TransferObserver observer;

    /**
     * Field initialisers run before this body, so both strings are set when they are passed as the
     * first and second BasicAWSCredentials arguments. The region is fixed to US_WEST_2. The system
     * property "s3.endpoint" (such as http://127.0.0.1:8089) replaces the AWS endpoint, with
     * path-style addressing.
     */
    public ImageUploaderUtil() {
        AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
        s3Client = new AmazonS3Client(credentials);
        s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
        String endpoint = System.getProperty("s3.endpoint");
        if (endpoint != null) {
            s3Client.setEndpoint(endpoint);
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }

    /**
     * Returns as soon as the transfer is queued, and results arrive later through the listener.
     * filePath becomes the object key in bucketName.
     */
    public void uploadImage(Context context, String bucketName, String filePath, File image, final S3ResponseHandler responseHandler) {
        TransferUtility transferUtility = new TransferUtility(s3Client, context);

        ObjectMetadata metadata = new ObjectMetadata();
        // max-age is in seconds: 2592000 / 86400 = 30 days.
        metadata.setCacheControl("max-age=2592000");
        metadata.setContentType("image/jpeg");

        observer = transferUtility.upload(bucketName, filePath, image, metadata);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // FAILED and CANCELED share one generic failure. Every other state is ignored
                // here.
                switch (state) {
                    case FAILED:
                    case CANCELED:
                        responseHandler.onFailure(new Throwable("failed to upload"));
                        break;
                    case COMPLETED:
                        responseHandler.onSuccess();
                        break;
                    default:
                        break;
                }
            }

            // Progress is not forwarded, so the handler sees only end results.
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                // Passes the SDK's own exception to the handler, whereas the state path reports a
                // new generic Throwable.
                responseHandler.onFailure(ex);
            }
        });
    }

}
