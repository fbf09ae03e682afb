package pl.zallatia.android.wapromobile.entity.sku

enum class CalculatedPriceType(val value : Int) {
    PriceNoPrice (0),//Brak ceny
    PricePromotional (1),//Cena promocyjna

    PriceIndvCustomer (2),//Cena indywidualna dla klienta
    PriceIndvCustomerGroup (3),//Cena indywidualna dla grupy klienta

    PriceProductCategory (4),//Cena dla kategorii towarów
    PriceCustomerGroup (5),//Cena dla grupy klienta

    PriceDefault (6),//Cena domyślna
    PriceLastCustomerPrice (7);//Cena ostatnio sprzedana klientowi

    companion object{
        @JvmStatic
        fun getProductPriceType(value: Int): CalculatedPriceType {
            var priceType : CalculatedPriceType = PriceNoPrice

            for (type in CalculatedPriceType.values()){
                if(type.value == value){
                    priceType = type
                    break
                }
            }
            return priceType
        }
    }
}
