/*
 * Complex numbers are held as pairs of double arrays, one for real and one for imaginary parts.
 * multiply forms A x and is used both by solveConjugateGradient and by the test. The test builds a
 * system with a known answer and checks the solver against it.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Random;

/**
 * Complex matrix arithmetic on split real and imaginary arrays, and the
 * conjugate gradient solution of a Hermitian positive definite system.
 */
public class ComplexMatrix_Tools
{
	/**
	 * Self-test: builds a small Hermitian positive definite system A x = b
	 * with a known solution, solves it by conjugate gradients and prints the
	 * iteration count, the residual |b - A x| and the error against the
	 * known solution.
	 */
	public static void testConjugateGradientSolution()
	{
		try
		{
			int n = 6;
			// A fixed seed makes every run build the same B and print the same numbers.
			Random random = new Random(1234L);
			double[][] bRe = new double[n][n];
			double[][] bIm = new double[n][n];
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++)
				{
					bRe[i][j] = random.nextDouble() - 0.5;
					bIm[i][j] = random.nextDouble() - 0.5;
				}
			}
			// A = B^H B + n I is Hermitian positive definite
			double[][] aRe = new double[n][n];
			double[][] aIm = new double[n][n];
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++)
				{
					double re = 0.0;
					double im = 0.0;
					for (int k = 0; k < n; k++)
					{
						// conj(B[k][i]) * B[k][j]
						re += bRe[k][i] * bRe[k][j] + bIm[k][i] * bIm[k][j];
						im += bRe[k][i] * bIm[k][j] - bIm[k][i] * bRe[k][j];
					}
					aRe[i][j] = re;
					aIm[i][j] = im;
				}
				// B^H B has eigenvalues of at least 0; adding n to the diagonal lifts them to at
				// least n, so A is positive definite.
				aRe[i][i] += n;
			}
			double[] solutionRe = new double[n];
			double[] solutionIm = new double[n];
			for (int i = 0; i < n; i++)
			{
				// The known solution: x[0] = 1 - 1i, x[2] = 3 + 0i.
				solutionRe[i] = i + 1.0;
				solutionIm[i] = 0.5 * i - 1.0;
			}
			double[] rhsRe = new double[n];
			double[] rhsIm = new double[n];
			// b is made as A times the known solution, so the exact answer is known.
			multiply(aRe, aIm, solutionRe, solutionIm, rhsRe, rhsIm);

			// New arrays are zero, so the solver starts from x = 0.
			double[] xRe = new double[n];
			double[] xIm = new double[n];
			// In exact arithmetic conjugate gradients finishes an n by n system in at most n
			// steps; 10 n leaves room for rounding.
			int iterations = solveConjugateGradient(aRe, aIm, rhsRe, rhsIm, xRe, xIm, 10 * n, 1.0e-12);

			double[] axRe = new double[n];
			double[] axIm = new double[n];
			multiply(aRe, aIm, xRe, xIm, axRe, axIm);
			double residual = 0.0;
			double error = 0.0;
			for (int i = 0; i < n; i++)
			{
				double dr = rhsRe[i] - axRe[i];
				double di = rhsIm[i] - axIm[i];
				residual += dr * dr + di * di;
				dr = solutionRe[i] - xRe[i];
				di = solutionIm[i] - xIm[i];
				error += dr * dr + di * di;
			}
			// Both printed values are Euclidean norms over real and imaginary parts together.
			residual = Math.sqrt(residual);
			error = Math.sqrt(error);

			System.out.println("Complex conjugate gradient test: " + n + " x " + n + " Hermitian system");
			System.out.println("  iterations: " + iterations);
			System.out.println("  residual |b - Ax|: " + residual);
			System.out.println("  error |x - x_true|: " + error);
			for (int i = 0; i < n; i++)
			{
				System.out.println(String.format("  x[%d] = %.9f %+.9fi  (expected %.1f %+.1fi)", i, xRe[i], xIm[i], solutionRe[i], solutionIm[i]));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * out = A x for a complex matrix A and vector x.
	 */
	protected static void multiply(double[][] aRe, double[][] aIm, double[] xRe, double[] xIm, double[] outRe, double[] outIm)
	{
		// Rows come from aRe and columns from x. out must be arrays other than x, since row i is
		// written while later rows still read all of x.
		int n = aRe.length;
		for (int i = 0; i < n; i++)
		{
			double re = 0.0;
			double im = 0.0;
			for (int j = 0; j < xRe.length; j++)
			{
				// Complex product: (a + bi)(c + di) = (ac - bd) + (ad + bc)i.
				re += aRe[i][j] * xRe[j] - aIm[i][j] * xIm[j];
				im += aRe[i][j] * xIm[j] + aIm[i][j] * xRe[j];
			}
			outRe[i] = re;
			outIm[i] = im;
		}
	}

	/**
	 * Solves A x = b by conjugate gradients for a Hermitian positive definite
	 * A, starting from the x given. Stops when |r| falls below the tolerance
	 * or after maxIterations; returns the number of iterations made.
	 */
	protected static int solveConjugateGradient(double[][] aRe, double[][] aIm, double[] bRe, double[] bIm,
			double[] xRe, double[] xIm, int maxIterations, double tolerance)
	{
		int n = bRe.length;
		double[] rRe = new double[n];
		double[] rIm = new double[n];
		double[] pRe = new double[n];
		double[] pIm = new double[n];
		double[] apRe = new double[n];
		double[] apIm = new double[n];

		// r = b - A x for the starting x, p starts as r, and rsOld is |r|^2.
		multiply(aRe, aIm, xRe, xIm, apRe, apIm);
		double rsOld = 0.0;
		for (int i = 0; i < n; i++)
		{
			rRe[i] = bRe[i] - apRe[i];
			rIm[i] = bIm[i] - apIm[i];
			pRe[i] = rRe[i];
			pIm[i] = rIm[i];
			rsOld += rRe[i] * rRe[i] + rIm[i] * rIm[i];
		}
		int iteration = 0;
		// The tolerance is compared with |r|, the square root of rsOld; if the start already meets
		// it, 0 is returned and x is untouched.
		while (iteration < maxIterations && Math.sqrt(rsOld) > tolerance)
		{
			multiply(aRe, aIm, pRe, pIm, apRe, apIm);
			// p^H A p is real for a Hermitian A
			double pAp = 0.0;
			// Re(conj(p_i) * Ap_i) = pRe * apRe + pIm * apIm, summed over i.
			for (int i = 0; i < n; i++)
				pAp += pRe[i] * apRe[i] + pIm[i] * apIm[i];
			// alpha is real, so x and r move along p and A p by the same real factor.
			double alpha = rsOld / pAp;
			double rsNew = 0.0;
			for (int i = 0; i < n; i++)
			{
				xRe[i] += alpha * pRe[i];
				xIm[i] += alpha * pIm[i];
				rRe[i] -= alpha * apRe[i];
				rIm[i] -= alpha * apIm[i];
				rsNew += rRe[i] * rRe[i] + rIm[i] * rIm[i];
			}
			// beta, the new |r|^2 over the old, keeps each new direction A-conjugate to the
			// earlier ones.
			double beta = rsNew / rsOld;
			for (int i = 0; i < n; i++)
			{
				pRe[i] = rRe[i] + beta * pRe[i];
				pIm[i] = rIm[i] + beta * pIm[i];
			}
			rsOld = rsNew;
			iteration++;
		}
		// The solution is left in the caller's xRe and xIm.
		return iteration;
	}
}
