interface propertyChangedListerener {
}
