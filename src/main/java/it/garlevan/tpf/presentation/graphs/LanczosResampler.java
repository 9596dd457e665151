package it.garlevan.tpf.presentation.graphs;

/**
 * Resamples a series of values to another length with a Lanczos kernel (a = 3).
 * When shrinking, the kernel is widened by the reduction factor so that it averages instead of
 * skipping samples; at the same length the series comes back unchanged.
 */
public class LanczosResampler {
    static final int A = 3;
    double[] input = new double[0];
    double[] result = new double[0];

    public void setInputArray(double[] input) {
        this.input = input;
    }

    public void resample(int length) {
        // A negative length gives an empty result instead of an exception.
        result = new double[Math.max(length, 0)];
        // An empty input leaves the result filled with zeros.
        if (input.length == 0) return;
        double scale = (double) input.length / result.length;
        double stretch = Math.max(1.0, scale);
        for (int i = 0; i < result.length; i++) {
            // Maps the centre of each output sample onto the input: 10 inputs to 5 outputs gives
            // scale 2, and output 0 is centred at 0.5.
            double center = (i + 0.5) * scale - 0.5;
            double sum = 0, weights = 0;
            for (int j = (int) Math.ceil(center - A * stretch); j <= (int) Math.floor(center + A * stretch); j++) {
                double w = kernel((j - center) / stretch);
                // Taps beyond either end repeat the edge sample.
                sum += w * input[Math.min(input.length - 1, Math.max(0, j))];
                weights += w;
            }
            // The weights are normalised because the Lanczos weights of one window do not sum
            // exactly to 1.
            result[i] = weights == 0 ? 0 : sum / weights;
        }
    }

    public double[] getResult() {
        return result;
    }

    static double kernel(double x) {
        // x = 0 would make the formula 0/0; its limit there is 1.
        if (x == 0) return 1;
        if (Math.abs(x) >= A) return 0;
        double px = Math.PI * x;
        return A * Math.sin(px) * Math.sin(px / A) / (px * px);
    }
}
