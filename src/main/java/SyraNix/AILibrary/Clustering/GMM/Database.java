/*
 * The data set a mixture component is fitted to.
 */
package SyraNix.AILibrary.Clustering.GMM;

/**
 * Data set for the mixture components
 */
class Database
{
}
