package lu.symeno.cralib3;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves Apache MINA SSHD (the SSH server stand-in) outside the sandbox:
 * its SFTP file system provider breaks every sandbox otherwise.
 */
public class CralibTestRunner extends RobolectricTestRunner {

	public CralibTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.sshd").build();
	}
}
