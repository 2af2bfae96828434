/*
 * Stand-in server part: the body figures the backend derived for the app's health report
 * (detailWeight) and weight charts, from a member's weight, height, sex, age, waist and hip.
 * BMI bands follow the Chinese adult standard (18.5 / 24 / 28); body fat uses the Deurenberg
 * estimate, basal metabolism the Mifflin-St Jeor equation, waist-to-hip ratio the WHO limits.
 */
package stubs.server;

final class Health {

	static final double STANDARD_BMI = 22, MIN_BMI = 18.5, MAX_BMI = 24, OBESE_BMI = 28;
	static final String GREEN = "#4CAF50", BLUE = "#2196F3", ORANGE = "#FF9800", RED = "#F44336";

	private Health() {
	}

	static double round(double v, int places) {
		double f = Math.pow(10, places);
		return Math.round(v * f) / f;
	}

	/** Weight (kg) at a given BMI for a height in cm; 0 without a height. */
	static double weightAt(double bmi, double heightCm) {
		return heightCm > 0 ? round(bmi * heightCm * heightCm / 10000, 1) : 0;
	}

	static double bmi(double kg, double heightCm) {
		return heightCm > 0 && kg > 0 ? round(kg / (heightCm * heightCm / 10000), 1) : 0;
	}

	static String bmiComment(double bmi) {
		if (bmi <= 0) {
			return "Enter your height to see your BMI";
		}
		if (bmi < MIN_BMI) {
			return "Underweight";
		}
		if (bmi < MAX_BMI) {
			return "Normal";
		}
		return bmi < OBESE_BMI ? "Overweight" : "Obese";
	}

	static double fatRate(double bmi, double age, boolean male) {
		if (bmi <= 0) {
			return 0;
		}
		double r = 1.2 * bmi + 0.23 * Math.max(age, 0) - 10.8 * (male ? 1 : 0) - 5.4;
		return round(Math.max(3, Math.min(60, r)), 1);
	}

	/** [comment, color] for a body-fat rate. */
	static String[] fatRateComment(double rate, boolean male) {
		if (rate <= 0) {
			return new String[] { "Enter your height to see your body fat", GREEN };
		}
		double low = male ? 10 : 20, high = male ? 20 : 30, veryHigh = male ? 25 : 35;
		if (rate < low) {
			return new String[] { "Body fat low", BLUE };
		}
		if (rate < high) {
			return new String[] { "Body fat normal", GREEN };
		}
		return rate < veryHigh ? new String[] { "Body fat high", ORANGE } : new String[] { "Body fat very high", RED };
	}

	static double whr(double waist, double hip) {
		return waist > 0 && hip > 0 ? round(waist / hip, 2) : 0;
	}

	static String[] whrComment(double whr, boolean male) {
		if (whr <= 0) {
			return new String[] { "Enter your waist and hip to see your waist-to-hip ratio", GREEN };
		}
		double limit = male ? 0.9 : 0.85;
		return whr <= limit ? new String[] { "Waist-to-hip ratio normal", GREEN }
				: new String[] { "Waist-to-hip ratio high: abdominal fat", ORANGE };
	}

	/** Basal metabolism in kcal per day. */
	static double metabolism(double kg, double heightCm, double age, boolean male) {
		double v = 10 * kg + 6.25 * Math.max(heightCm, 0) - 5 * Math.max(age, 0) + (male ? 5 : -161);
		return Math.round(Math.max(v, 0));
	}

	/** Compares the basal metabolism with the one at the standard weight for the height. */
	static String[] metabolismComment(double bmr, double heightCm, double age, boolean male) {
		if (heightCm <= 0) {
			return new String[] { "Basal metabolism " + (long) bmr + " kcal/day", GREEN };
		}
		double standard = metabolism(weightAt(STANDARD_BMI, heightCm), heightCm, age, male);
		if (bmr < standard * 0.9) {
			return new String[] { "Basal metabolism " + (long) bmr + " kcal/day, below the standard " + (long) standard, ORANGE };
		}
		if (bmr > standard * 1.1) {
			return new String[] { "Basal metabolism " + (long) bmr + " kcal/day, above the standard " + (long) standard, BLUE };
		}
		return new String[] { "Basal metabolism " + (long) bmr + " kcal/day, normal", GREEN };
	}

	static String changeComment(double change) {
		if (Math.abs(change) < 0.05) {
			return "Same as last time";
		}
		return (change > 0 ? "Up " : "Down ") + round(Math.abs(change), 1) + " kg since last time";
	}

	static String targetComment(double kg, double target) {
		if (target <= 0) {
			return "";
		}
		double d = round(kg - target, 1);
		if (Math.abs(d) < 0.05) {
			return "On target";
		}
		return Math.abs(d) + (d > 0 ? " kg above target" : " kg below target");
	}

	/** Chart axis bounds around the values: {max, min}, on multiples of step. */
	static double[] axis(double min, double max, double step) {
		if (max <= 0) {
			return new double[] { 0, 0 };
		}
		double hi = Math.ceil((max + step) / step) * step;
		double lo = Math.max(0, Math.floor((min - step) / step) * step);
		return new double[] { hi, lo };
	}
}
