/*
 * Abstract base of a mixture component over an xsiz by ysiz grid, carrying its mixture weight.
 */
package SyraNix.AILibrary.Clustering.GMM;

import java.awt.Graphics;

/**
 * Mixture component module
 */
abstract class Module
{
    int xsiz;
    int ysiz;
    double weight;

    public Module(int xSize, int ySize, double w)
    {
        xsiz = xSize;
        ysiz = ySize;
        weight = w;
    }

    abstract void randomKernel(double w);

    abstract void paint(Graphics g, Database db);

    abstract double density(int x, int y);

    abstract void EMpar(Database db, double prior);
}
