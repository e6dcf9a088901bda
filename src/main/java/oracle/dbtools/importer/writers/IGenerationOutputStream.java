package oracle.dbtools.importer.writers;

public interface IGenerationOutputStream
{
}
