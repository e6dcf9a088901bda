package oracle.dbtools.logging;

// SKELETON
public interface IStatusMessageConsumer
{
}
