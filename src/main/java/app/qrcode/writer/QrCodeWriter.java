/*
 * Encodes text as a QR code and draws it into a pixel matrix at least as large as the requested
 * size. encode rejects empty contents, formats other than QR_CODE and negative dimensions. It then
 * takes the error correction level (default L) and the quiet zone width (default 4 modules) from
 * the hints and passes the symbol from QrEncoder to renderMatrix. renderMatrix scales each dark
 * module to an equal square block and centers the result.
 */
package app.qrcode.writer;

import raster.PixelMatrix;

import java.util.Map;

import qrencode.ModuleMatrix;
import qrencode.QrEncoder;
import qrencode.QrSymbol;

import barcode.BarcodeType;
import barcode.BarcodeWriter;
import barcode.EncodeException;
import barcode.EncodeHint;

import correction.ErrorCorrection;

/** Writer for QR codes that scales the encoded modules into its own pixel matrix. */
public final class QrCodeWriter implements BarcodeWriter {

    @Override
    public PixelMatrix encode(
      String contents, BarcodeType format, int width, int height, Map<EncodeHint, ?> hints)
      throws EncodeException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeType.QR_CODE) {
            throw new IllegalArgumentException(
              "Can only encode QR_CODE, but got " + format);
        }

        // Zero is accepted: renderMatrix raises each dimension to the symbol size plus both quiet
        // zones.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
              "Requested dimensions are too small: " + width + "x" + height);
        }

        ErrorCorrection errorCorrectionLevel = ErrorCorrection.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHint.ERROR_CORRECTION)) {
                // Converting the hint through toString accepts either the enum constant or its
                // name as a string; an unknown name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrection.valueOf(
                  hints.get(EncodeHint.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHint.MARGIN)) {
                // The margin hint may be an Integer or a numeric string; anything else makes
                // parseInt throw NumberFormatException.
                quietZone = Integer.parseInt(
                  hints.get(EncodeHint.MARGIN).toString());
            }
        }

        QrSymbol code = QrEncoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }


    // Scales the module matrix up and centers it inside the quiet zone
    private static PixelMatrix renderMatrix(
      QrSymbol code, int width, int height, int quietZone) {
        ModuleMatrix input = code.getModules();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // Uses one whole-number scale on both axes, so modules stay square. For example, 21
        // modules with a quiet zone of 4 need 29 pixels; at 200x100 the scale is min(6, 3) = 3.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding is computed from the space left over, so the margin can be wider than the quiet
        // zone. In the 200x100 example, left padding is (200 - 63) / 2 = 68 and top padding is
        // (100 - 63) / 2 = 18.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        PixelMatrix output = new PixelMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight;
            inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth;
                inputX++, outputX += multiple) {
                // Only modules equal to 1 are drawn, each as a block multiple pixels square.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }
}
