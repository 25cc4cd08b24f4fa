// Stand-in for the hybrid app runtime's plug-in base class. The runtime itself can't be had here:
// it creates the plug-in named in its registry (assets/data/dcloud_properties.xml) and calls the
// plug-in's public methods by name with the calling page's webview and the page's arguments.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
