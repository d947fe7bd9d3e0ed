// Stand-in for the host platform (the robot's GUI program): starts an OSGi framework, starts the bundle,
// binds and loads its ServicesBinders through Guice, and tells its observers that start-up began and finished.
package host;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.dashboardserver.impl.Activator;
import com.ur.polyscope.platform.api.PolyScopeInitializationObserverService;
import com.ur.polyscope.system.ShutdownService;
import com.ur.util.logging.Log;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class Host {

  public static void main(String[] args) throws Exception {
    start();
  }

  public static BundleContext start() throws Exception {
    Felix framework = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString()));
    framework.start();
    BundleContext context = framework.getBundleContext();
    new Activator().start(context);

    List<ServicesBinder> binders = services(context, ServicesBinder.class);
    Injector injector = Guice.createInjector(binder -> {
      // The ShutdownService bound here only logs the request, whereas the platform's service
      // restarts the GUI.
      binder.bind(ShutdownService.class).toInstance(() -> Log.info("GUI restart requested"));
      binders.forEach(each -> each.bind(new Binder(binder)));
    });
    binders.forEach(each -> each.load(new Builder(injector)));

    for (PolyScopeInitializationObserverService observer : services(context, PolyScopeInitializationObserverService.class)) {
      observer.onInitBegin();
      observer.onInitFinished();
    }
    return context;
  }

  private static <T> List<T> services(BundleContext context, Class<T> type) throws Exception {
    List<T> services = new ArrayList<>();
    for (ServiceReference<T> reference : context.getServiceReferences(type, null)) {
      services.add(context.getService(reference));
    }
    return services;
  }
}
